/*
 * Binds province rows by name and colours each row from its statuses flag; setList swaps the
 * backing list.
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

/** Shows provinces; the selected one (statuses) is marked orange on a white row. */
class ProvinceAdapter(context: Context, private val layout: Int, private var list: List<CitysBean.Body>) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)

    /**
     * This does not notify the list, so the caller must call notifyDataSetChanged before the new
     * rows show.
     */
    fun setList(list: List<CitysBean.Body>) {
        this.list = list
    }

    override fun getCount() = list.size
    override fun getItem(position: Int): Any = list[position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(layout, parent, false)
        val text = view.findViewById<TextView>(R.id.province_text)
        text.text = list[position].name
        // Text colour and background are both set on every bind because rows are reused; skipping
        // the unselected branch would leave a recycled row coloured as selected.
        text.setTextColor(if (list[position].statuses) Color.parseColor("#fe650e") else Color.parseColor("#6D6D6D"))
        view.setBackgroundColor(if (list[position].statuses) Color.WHITE else Color.parseColor("#F2F2F2"))
        return view
    }
}
