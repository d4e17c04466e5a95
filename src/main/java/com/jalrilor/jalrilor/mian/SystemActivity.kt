/*
 * Shows the user's system messages as a paged list and lets a tap mark one as read. init opens the
 * "register" preferences and calls getMessage. getMessage requests one page from
 * c_api/User/sysMsgList and appends its messages to the shared list. Scrolling to the bottom
 * requests another page, but only while the server reports more and no request is pending. Tapping
 * an item sends c_api/User/markMessage, and after the server confirms, the item's read flag is
 * updated and EventBus subscribers are notified.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Systems
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.util.setOnScrollBottomListener

import kotlinx.android.synthetic.main.system_activity.*

import org.greenrobot.eventbus.EventBus

class SystemActivity : BaseActivity() {

    private var perference: SharedPreferences? = null
    /**
     * Page number sent with the next request. It starts at 1 and is then replaced by the
     * page_index the server returns; it is not incremented here.
     */
    var page_index = 1
    var access_token = ""
    /**
     * Copied from the server's is_next; only the value 1 lets a bottom scroll load another page.
     */
    var is_next = 0
    /**
     * Set to true before a scroll-triggered request so that repeated bottom events send only one
     * request; both callbacks clear it.
     */
    private var loading = false
    /**
     * Holds messages from every page loaded so far. It is only appended to, so a clicked position
     * still names the same message when that click's response arrives.
     */
    val list = ArrayList<Systems.Body.Message>()
    var adapter: HomeBaseAdapter<Systems.Body.Message>? = null
    override fun getLayout(): Int {
        return R.layout.system_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("系统消息", "")
        perference = getSharedPreferences("register", Context.MODE_PRIVATE)
        getMessage()
    }

    private fun getMessage() {
        // Read again on every call. init assigns perference before the first call, and a missing
        // key gives the empty default.
        access_token = perference?.getString("access_token", "")!!
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/sysMsgList"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("page_index", "" + page_index)
                .AskHead("c_api/User/sysMsgList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        loading = false
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        loading = false
                        val systems = Gson().fromJson(content, Systems::class.java)
                        // rspCode 0 means success. 1002 shows the server message and opens
                        // LoginPassActivity, and any other code shows the message and sets the
                        // empty view.
                        if (systems.header.rspCode == 0) {
                            is_next = systems.body.is_next
                            page_index = systems.body.page_index
                            // Each server message is copied into a new Message and appended, so a
                            // second page adds rows after the first page's rows instead of
                            // replacing them.
                            for (i in systems.body.message_list) {
                                list.add(Systems.Body.Message(i.message_id, i.order_id, i.order_status, i.service_type, i.title, i.content, i.is_read, i.create_time))
                            }
                            // The adapter is built once around list, and later pages only reassign
                            // the same list and notify it.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Systems.Body.Message>(list, this@SystemActivity, R.layout.system_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Systems.Body.Message, position: Int) {
                                        view_holder.setText(R.id.system_item_text, item.title)
                                        view_holder.setText(R.id.system_item_time, item.create_time)
                                        view_holder.setText(R.id.system_item_content, item.content)
                                        // A read message (is_read 1) hides the red marker; every
                                        // other value shows it.
                                        if (item.is_read == 1)
                                            view_holder.setStatus(R.id.system_item_red, View.GONE)
                                        else
                                            view_holder.setStatus(R.id.system_item_red, View.VISIBLE)
                                    }
                                }
                                system_list.adapter = adapter
                            } else {
                                adapter?.list = list
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view is attached only after a reply, so system_down
                            // appears when no message has arrived.
                            system_list.emptyView = system_down
                        } else if (systems.header.rspCode == 1002) {
                            showToast(systems.header.rspMsg)
                            skip(LoginPassActivity::class.java)
                        } else {
                            system_list.emptyView = system_down
                            showToast(systems.header.rspMsg)
                        }
                    }
                })

    }

    override fun setListener() {
        system_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Example: after a page with is_next 1 and no pending request, the next bottom
                // event sets loading and fetches. With is_next 0, it only shows a toast.
                if (is_next == 1) {
                    if (!loading) {
                        loading = true
                        getMessage()
                    }
                } else {
                    showToast("没有更多消息了~")
                }
            }
        })
        system_list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Uses the access_token stored by the most recent getMessage call.
                HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/markMessage"))
                        .putKeyCode("access_token", access_token)
                        .putKeyCode("message_id", "${list[position].message_id}")
                        .AskHead("c_api/User/markMessage", object : HttpUtil.OnDataListener {
                            override fun Error(e: String?) {
                                showToast("网络错误,请检查网络设置~")
                            }

                            override fun Success(content: String?) {
                                // The reply is parsed as login_code, and only its header is read.
                                val codes = Gson().fromJson(content, login_code::class.java)
                                if (codes.header.rspCode == 0) {
                                    // Posted only after the server confirms, and only for a message
                                    // not yet read, so subscribers decrease an unread count once.
                                    if (list[position].is_read != 1)
                                        EventBus.getDefault().post("reduce")
                                    // Only the local copy changes. The adapter then redraws the
                                    // row with the red marker hidden.
                                    list[position].is_read = 1
                                    adapter?.list = list
                                    adapter?.notifyDataSetChanged()
                                } else if (codes.header.rspCode == 401) {
                                    // Code 401 shows the server's message. Codes with no branch of
                                    // their own get a generic busy toast instead.
                                    showToast(codes.header.rspMsg)
                                } else if (codes.header.rspCode == 1002) {
                                    showToast(codes.header.rspMsg)
                                    skip(LoginPassActivity::class.java)
                                } else {
                                    showToast("服务器繁忙，请稍后再试~")
                                }
                            }

                        })
            }
        })
    }
}
