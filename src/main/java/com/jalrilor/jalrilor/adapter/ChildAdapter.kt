/*
 * Adapter that shows each goods-type child entry as one CheckBox, labelled goods_child_name and
 * checked according to statuses. Rows are inflated from the layout id given to the constructor,
 * which must contain area_check. The row's view is cached in a Holder tag when first built and
 * reused when the row is recycled. The list is the one the caller passed in, so changing its
 * entries and then notifying the adapter changes what is shown.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import com.jalrilor.jalrilor.Bean.GoodsType
import com.jalrilor.jalrilor.R

class ChildAdapter : BaseAdapter {
    private val layout: Int
    /**
     * Stored as a read-only List, but it refers to the same object as the mutable list the caller
     * passed in.
     */
    var list: List<GoodsType.Body.typeList.childList>
    private val inflater: LayoutInflater

    constructor(context: Context, layout: Int, list: MutableList<GoodsType.Body.typeList.childList>) {
        this.layout = layout
        this.list = list
        this.inflater = LayoutInflater.from(context)
    }

    override fun getItem(position: Int): Any {
        return list.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView : View ?= convertView
        val holder: Holder?
        if (convertView == null){
            holder = Holder()
            convertView = inflater.inflate(layout, parent, false)
             holder.area_check = convertView?.findViewById(R.id.area_check) as CheckBox?
            convertView.tag = holder
        }else{
            // The nullable cast lets a recycled view without a tag give a null holder, which skips
            // binding below instead of throwing.
            holder= convertView.tag as Holder ?
        }
        holder?.area_check?.text = list.get(position).goods_child_name
        // The checked state is set on each bind, so a recycled CheckBox shows this entry's state
        // and not that of the row it showed before.
        holder?.area_check?.isChecked = list.get(position).statuses
        return convertView!!
    }

    override fun getCount(): Int {
        return list.size
    }

    class Holder {
        var area_check:CheckBox ?= null
    }
}
