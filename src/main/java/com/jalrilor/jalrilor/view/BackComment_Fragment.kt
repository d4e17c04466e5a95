/*
 * Lists review comments from JSON stored earlier under "allcomment" in the "register" preferences,
 * without any network request. init parses that JSON, copies each returned comment into a row, and
 * binds the rows to the back_list ListView.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.view.View
import android.widget.ListView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.comment
import com.jalrilor.jalrilor.Bean.mecomment
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.widget.ViewHolder

class BackComment_Fragment : BaseFragment() {
    private var preferences: SharedPreferences? = null

    override fun getLayout(): Int {
        return R.layout.back_comment_fragment
    }

    override fun init() {
        val list = ArrayList<comment>()

        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        val all = preferences?.getString("allcomment", "")
        // The JSON comes from whatever was last saved under "allcomment".
        val response = Gson().fromJson(all, mecomment::class.java)

        // Each returnComment entry becomes one row, with its fields kept in the same order.
        response.body.returnComment.forEach { it ->
            list.add(comment(it.userName, it.headImg, it.commentTime, it.content, it.masterContent))
        }
        val adapter = object : HomeBaseAdapter<comment>(list, context!!, R.layout.work_item) {
            override fun initialise(view_holder: ViewHolder, item: comment, position: Int) {
                view_holder.setText(R.id.work_name, item.userName)
                view_holder.setText(R.id.work_timer, item.commentTime)
                view_holder.setText(R.id.work_message, item.content)
                // The reply line is shown only when masterContent is non-empty. Calling toString()
                // on the fromHtml result keeps only the plain text, so the prefix shows without
                // the font color.
                if (!(item.masterContent == "")) {
                    view_holder.setText(R.id.work_reply, Html.fromHtml("<font color='#fe650e'>师傅回评:</font>" + item.masterContent).toString())
                    view_holder.setStatus(R.id.work_reply, View.VISIBLE)
                } else {
                    // Empty replies take the setTextvisi path instead of being given text.
                    view_holder.setTextvisi(R.id.work_reply)
                }
            }
        }
        // Requires the fragment's view to exist when init runs.
        view!!.findViewById<ListView>(R.id.back_list).adapter = adapter
    }

    override fun setListener() {
    }
}
