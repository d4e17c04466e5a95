/*
 * Feeds a list of service jobs to an AdapterView, one CheckBox per job labelled with the job name.
 * getView reuses recycled rows through a ViewHolder kept in the view tag, and a click on a box
 * opens MakeOrderActivity with that job's name and id as extras.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox

import com.jalrilor.jalrilor.Bean.EasyIssue
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.MakeOrderActivity

import org.jetbrains.anko.startActivity

class GridViewAdapter(var context: Context, var infos: List<EasyIssue.Body.ServiceJob>) : BaseAdapter() {

    private val inflater: LayoutInflater
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    init {
        this.inflater = LayoutInflater.from(this.context)
         preferences = context.getSharedPreferences("register", Context.MODE_PRIVATE)
         editor=preferences?.edit()
    }

    override fun getCount(): Int {
        return infos.size
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getItem(position: Int): EasyIssue.Body.ServiceJob {
        return infos.get(position)
    }

    class ViewHolder {
        var guide_check: CheckBox? = null

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ViewHolder
        // A null convertView means there is no recycled row, so guide_item is inflated with no
        // parent and the new holder is stored in the tag, letting later calls skip findViewById.
        if (convertView == null) {
            holder = ViewHolder()
            convertView = inflater.inflate(R.layout.guide_item, null)
            holder.guide_check = convertView.findViewById(R.id.guide_check) as CheckBox
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        if (infos != null && holder.guide_check != null) {
            holder.guide_check?.text = infos[position].serviceJobName
            // The listener is replaced on every bind, so a recycled box launches the order screen
            // for its current position; for example, row 2 sends infos[2].serviceJobName under
            // "home" and infos[2].serviceJobId under "id".
            holder.guide_check?.setOnClickListener {
                context.startActivity<MakeOrderActivity>("home" to infos[position].serviceJobName,"id" to infos[position].serviceJobId)
            }
        }
        return convertView!!
    }
}
