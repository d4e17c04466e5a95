/*
 * Adapter for grouped account records, where each row shows a time heading, a payout and income
 * summary, and a nested CustomListView of that group's entries. getView inflates count_item,
 * caches its three views in a Holder tag and then binds from infos[position]. The nested list gets
 * a new CountListAdapter built from that group's list on every bind, so a recycled row always
 * shows the entries of its current position. The infos list is shared with the caller, so changes
 * to it show up after the adapter is notified.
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
import com.jalrilor.jalrilor.widget.CustomListView

class CountAdapter : BaseAdapter {
    private val inflater: LayoutInflater
    /**
     * This is the caller's mutable list itself, which getCount, getItem and getView all read
     * directly.
     */
    var infos: MutableList<Count.Body.CountList>
    var context: Context

    constructor(context: Context, infos: MutableList<Count.Body.CountList>) {
        this.context = context
        this.infos = infos
        inflater = LayoutInflater.from(this.context)
    }


    override fun getCount(): Int {
        return infos.size

    }

    override fun getItem(position: Int): Count.Body.CountList{
        return infos.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: Holder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.count_item, parent, false)
            holder = Holder()
            // These casts keep nullable results, so a view missing from the layout makes the
            // related binding step below do nothing.
            holder.count_text = convertView.findViewById(R.id.count_text) as TextView?
            holder.count_price = convertView.findViewById(R.id.count_price) as TextView?
            holder.count_item_list = convertView.findViewById(R.id.count_item_list) as CustomListView?
            convertView.tag = holder
        } else {
            holder = convertView.tag as Holder
        }
        if (infos!=null){
            holder.count_text?.text = infos.get(position).time
            // The summary reads expenditure, then two spaces, then income: payout 20 and income 50
            // give "支出20  收入50".
            holder.count_price?.text = "支出"+infos.get(position).payout+"  收入"+infos.get(position).income
            if(holder.count_item_list!=null) {
                // A new adapter is made on each bind instead of reusing the one on a recycled row,
                // so a row never shows an earlier group's entries.
                val gridadapter = CountListAdapter(context, infos.get(position).list)

                holder.count_item_list?.adapter = gridadapter
            }
        }
        return convertView!!
    }









    /**
     * Caches the title, summary and nested list of one row so that a recycled row skips
     * findViewById.
     */
    class Holder {
        var count_text: TextView? = null
        var count_price: TextView? = null
        var count_item_list: CustomListView? = null
    }

}
