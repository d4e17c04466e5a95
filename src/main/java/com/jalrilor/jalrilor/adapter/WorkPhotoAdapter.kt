/*
 * Shows each image string in a RecyclerView cell via glideimage, and tapping the cell opens
 * ImageShower with that same string under the "img" extra.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseRecyclerAdapter
import com.jalrilor.jalrilor.mian.ImageShower
import com.jalrilor.jalrilor.widget.ViewHolder

import org.jetbrains.anko.startActivity

class WorkPhotoAdapter(context: Context?, list: MutableList<String>, layout:Int) : BaseRecyclerAdapter<String>(context,list,layout) {
    override fun initialise(holder: ViewHolder?, item: String, position: Int) {
        holder?.glideimage(R.id.work_image,item)
        // The listener captures item, so each cell opens the image it was last bound with.
        holder?.setClickListener(R.id.work_image, object :android.view.View.OnClickListener{
            override fun onClick(it:android.view.View){
                context.startActivity<ImageShower>("img" to item)
            }
        })

    }

}
