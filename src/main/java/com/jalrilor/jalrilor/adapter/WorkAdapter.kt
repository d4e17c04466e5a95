/*
 * Binds each comment record to a RecyclerView row showing the commenter's name, time, text and
 * avatar, plus an optional reply line.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView

import com.jalrilor.jalrilor.Bean.details_item
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseRecyclerAdapter
import com.jalrilor.jalrilor.widget.ViewHolder

class WorkAdapter(context: Context?, list: MutableList<details_item>, layout:Int) : BaseRecyclerAdapter<details_item>(context,list,layout) {
    override fun initialise(holder: ViewHolder?, item: details_item, position: Int) {
        val work_reply=holder?.bind<TextView>(R.id.work_reply) as TextView
        holder?.setText(R.id.work_name,item.userName)
        holder?.setText(R.id.work_timer,item.commentTime)
        holder?.setText(R.id.work_message,item.userEvaluate)
        holder?.Glideimage(R.id.work_head,item.headImg,R.mipmap.details_icon)
        // The reply line is filled and made visible only when masterEvaluate differs from the
        // empty string, with a fixed label coloured #F8A87D rendered by Html.fromHtml. Both
        // branches act on the line because a recycled row may still carry an earlier reply.
        if (item.masterEvaluate!=""){
            work_reply.setText(Html.fromHtml("<font color='#F8A87D'>师傅回复：</font>"+item.masterEvaluate))
            work_reply.visibility=View.VISIBLE
        }
        else{
            holder?.setTextvisi(R.id.work_reply)
        }
    }
}
