/*
 * Binds a nullable string list to the given row layout through HomeBaseAdapter, and its initialise
 * hook leaves each inflated row as the layout defines it.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context

import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.widget.ViewHolder

class HomeGridAdapter(context:Context,list:MutableList<String?>,layout:Int) : HomeBaseAdapter<String>(list, context,layout){
    override fun initialise(holder: ViewHolder, item: String, position: Int){
    }
}
