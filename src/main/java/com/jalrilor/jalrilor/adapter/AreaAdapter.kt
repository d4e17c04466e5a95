/*
 * Adapter that shows CitysBean.Body entries as text rows in a caller-chosen layout, with each
 * row's colour taken from its statuses flag. The constructor stores the layout id, the list and an
 * inflater built from the context. getView reuses recycled rows through a Holder tag and then
 * rebinds the text and colour from list[position]. getCount and getItem read the same list, so
 * replacing it through setList and then notifying the view keeps them in step.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalrilor.jalrilor.Bean.CitysBean
import com.jalrilor.jalrilor.R

class AreaAdapter : BaseAdapter {
    private val layout: Int
    var list: MutableList<CitysBean.Body>
    /**
     * The property already has a JVM setter named setList, so this function's JVM name is changed
     * to updateList to avoid a signature clash; it only swaps the reference and does not refresh
     * the view.
     */
    @JvmName("updateList") fun setList(list: MutableList<CitysBean.Body>) { this.list = list }
    private val inflater: LayoutInflater

    /**
     * The layout passed here must contain a TextView with id country_text, or the Holder field
     * stays null and the row stays blank.
     */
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
        var convertView = convertView
        val holder: Holder
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false)
            holder = Holder()
             // The result is kept nullable, so a layout without this id leaves the row unbound
             // instead of throwing.
             holder.country_text = convertView?.findViewById(R.id.country_text) as TextView?
            convertView.tag = holder
        } else {
            holder = convertView.tag as Holder
        }

        holder.country_text?.text = list.get(position).name
        // The colour is set on every bind, so a recycled row never keeps its old colour: statuses
        // true gives #fe650e and false gives #6D6D6D.
        holder.country_text?.setTextColor(if (list.get(position).statuses) Color.parseColor("#fe650e") else Color.parseColor("#6D6D6D"))
        return convertView!!
    }

    override fun getCount(): Int {
        return list.size
    }

    class Holder {
        var country_text: TextView ?= null
    }
}
