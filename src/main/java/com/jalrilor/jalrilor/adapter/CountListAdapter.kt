/*
 * Binds trade rows to a plain list, with one inflated row per record.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jalrilor.jalrilor.Bean.Count
import com.jalrilor.jalrilor.R

/** The trade records of one period: name, time and amount. */
class CountListAdapter(private val context: Context, private val list: List<Count.Body.CountList.MyList>) : BaseAdapter() {

    override fun getCount() = list.size
    override fun getItem(position: Int) = list[position]
    /**
     * Ids are list positions, so they change whenever the list order changes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView is reused when one is given. There is no holder, though, so each
        // bind looks up the three text views again.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.count_list_item, parent, false)
        view.findViewById<TextView>(R.id.count_list_name).text = list[position].tradeName
        view.findViewById<TextView>(R.id.count_list_time).text = list[position].time
        view.findViewById<TextView>(R.id.count_list_amount).text = list[position].amount
        return view
    }
}
