/*
 * Lists service categories, and each row shows a title plus a nested CustomListView of that
 * category's jobs. getView builds a new WorkViewAdapteres for the nested list on every bind and
 * relays its success callback through the Back interface. As a result, one listener assigned to
 * back receives selections from every row.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.jalrilor.jalrilor.Bean.EasyIssue
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.widget.CustomListView

open class WorkerAdapter(var context: Context, var infos: List<EasyIssue.Body>) : BaseAdapter() {

    private val inflater: LayoutInflater
    var back:Back?=null
    init {
        this.inflater = LayoutInflater.from(this.context)
    }
    override fun getCount(): Int {
        return infos.size
    }
    override fun getItem(position: Int): EasyIssue.Body {
        return infos.get(position)
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    class Holder{
       var tv:TextView?=null
        var woker_item_list:CustomListView?=null

    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: Holder
        if (convertView == null) {
            // The row is inflated against parent without being attached, and the holder is kept in
            // the tag so recycled rows skip the view lookups.
            convertView = inflater.inflate(R.layout.select_express_item2,parent,false)
            holder=Holder()
            holder.tv=convertView.findViewById(R.id.tv) as TextView?
            holder.woker_item_list= convertView.findViewById(R.id.woker_item_list) as CustomListView?
            convertView.setTag(holder)
        } else {
            holder = convertView.tag as Holder
        }
        if (infos!=null){
            holder.tv?.setText(infos[position].serviceName)
            if (holder.woker_item_list!=null){
                val gridadapter=WorkViewAdapteres(context,infos[position].serviceJob)
                // The forwarded position is the parameter the nested adapter passes, which shadows
                // getView's position; while back is null the selection is dropped.
                gridadapter.onIdListener=object :WorkViewAdapteres.onIdListener{
                    override fun success(position: Int, id: Int, name: String, message: String) {
                      back?.success(position,id,name,message)
                    }
                }
                holder.woker_item_list?.setAdapter(gridadapter)
            }

        }

        return convertView!!
    }
    interface Back{
        fun success(position:Int,id:Int,name:String,message: String)

    }

}
