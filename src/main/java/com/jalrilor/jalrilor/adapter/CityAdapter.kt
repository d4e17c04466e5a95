/*
 * Adapter that shows CitysBean.Body entries as checkable rows, with each CheckBox labelled by name
 * and checked from statuses. It binds in the same way as ChildAdapter: it inflates the caller's
 * layout, caches area_check in a Holder tag, and rebinds text and checked state on every getView
 * call. The list can be replaced through setList, which is exposed to Java as updateList, and
 * getCount, getItem and getView read the new list at once.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import com.jalrilor.jalrilor.Bean.CitysBean
import com.jalrilor.jalrilor.R

class CityAdapter : BaseAdapter {
    private val layout: Int
    var list: List<CitysBean.Body>
    /**
     * This only swaps the reference, so the caller must still notify the adapter for the list view
     * to redraw.
     */
    @JvmName("updateList") fun setList(list: List<CitysBean.Body>) { this.list = list }
    private val inflater: LayoutInflater

    constructor(context: Context, layout: Int, list: MutableList<CitysBean.Body>) {
        this.layout = layout
        this.list = list
        this.inflater = LayoutInflater.from(context)
    }

    override fun getItem(position: Int): Any {
        return list[position]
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
            holder= convertView.tag as Holder ?
        }
        holder?.area_check?.text = list[position].name
        // The checked state is set again on each bind, so a recycled CheckBox does not keep the
        // state of its previous city.
        holder?.area_check?.isChecked =list[position].statuses
        return convertView!!
    }

    override fun getCount(): Int {
        return list.size
    }

    class Holder {
        var area_check:CheckBox ?= null
    }
}
