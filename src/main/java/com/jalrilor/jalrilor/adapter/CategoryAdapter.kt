/*
 * Adapter that shows one row per Category.Body, made of a serviceClass title and a nested
 * MyGridView of that category's jobs. Every getView call builds a new CategoryGridAdapter from the
 * row's job list and tid. It links that adapter's onIdListener to the back callback, so a tap in
 * any inner grid reaches the outer caller as jid, jobname, appicon and tid. The back callback can
 * be set after construction, because it is read only when a grid item is tapped.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalrilor.jalrilor.Bean.Category
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.widget.MyGridView

open class CategoryAdapter : BaseAdapter {
    private val inflater: LayoutInflater
    var infos: List<Category.Body>
    var context: Context
    /**
     * This starts null, and while it stays null, taps in the inner grids are dropped without
     * error.
     */
    var back:Back?=null

    constructor(context: Context, infos: List<Category.Body>) {
        this.context = context
        this.infos = infos
        inflater = LayoutInflater.from(this.context)
    }


    override fun getCount(): Int {
        return infos.size

    }

    override fun getItem(position: Int): Category.Body {
        return infos.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: Holder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_view_item, parent, false)
            holder = Holder()
             // Both lookups are nullable, so a layout missing item_tag only skips the grid step
             // below.
             holder.item_text = convertView.findViewById(R.id.item_text) as TextView?
             holder.item_tag = convertView.findViewById(R.id.item_tag) as MyGridView?

            convertView.tag = holder
        } else {
            holder = convertView.tag as Holder
        }
        if (infos!=null){
            holder.item_text?.text = infos.get(position).serviceClass
            if(holder.item_tag!=null) {
                // This adapter is built again on every bind, recycled rows included, so the grid
                // always shows the jobs of the category at this position.
                val gridadapter = CategoryGridAdapter(context, infos.get(position).job, infos.get(position).tid)
                // The lambda reads back when a tap happens, not when it is built, so a callback
                // set later still receives taps from grids already shown.
                gridadapter.onIdListener = CategoryGridAdapter.onIdListener { jid, jobname, appicon, tid ->
                    back?.success(jid, jobname, appicon, tid)
                }
                holder.item_tag?.adapter = gridadapter
            }
        }
        return convertView!!
    }









    class Holder {
        var item_text: TextView? = null
        var item_tag: MyGridView? = null
    }
    /**
     * Implemented by the caller to receive the job chosen in any inner grid together with its
     * category tid.
     */
    interface Back{
        fun success(jid : Int, jobname : String, appicon : String, tid: Int)
    }
}
