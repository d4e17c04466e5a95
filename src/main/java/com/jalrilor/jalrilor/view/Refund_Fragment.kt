/*
 * Shows the signed-in user's refund orders in a paged list, and opens a refund screen when one is
 * tapped. init reads the user id from the "register" preferences, computes the request signature,
 * resets paging and calls post. post fetches one page and appends its orders to the shared list.
 * It then creates or refreshes the adapter and binds the scroll and click listeners again.
 * Reaching the bottom calls post again with the page index the server returned, so list, index and
 * is_break carry state from one request to the next.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.All
import com.jalrilor.jalrilor.Bean.Hirees
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.mian.RefundActivity
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 退款
 */
class Refund_Fragment : BaseFragment() {
    /**
     * Created on the first successful response and kept afterwards, so later pages only swap in
     * the list and refresh the same adapter.
     */
    var adapter: HomeBaseAdapter<Hirees>? = null
    var dialog: CustomDialog? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Read in init from preferences, with an empty string when absent, and sent as the userId
     * field of every request.
     */
    private var userId = ""
    private var md5 = ""
    override fun getLayout(): Int = R.layout.hire_fragment

    override fun init() {
        // Loading dialog shown before each request and hidden in both the error and success
        // callbacks.
        dialog = CustomDialog(context, R.style.CustomDialog)
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        userId = preferences?.getString("userId", "").toString()
        // request signature: MD5 of the app key followed by the full endpoint URL
        md5 = MD5Util.encrypt("SECRET_KEY_PLACEHOLDER" + "https://api.shop.example/Customer/Corder/orderList")
        // Clearing the list and resetting index to 1 makes each init start again from the first
        // page instead of appending to earlier results.
        list.clear()
        index = 1
        post()
    }

    /**
     * Holds the rows of every page fetched so far; click positions index straight into it.
     */
    var list = ArrayList<Hirees>()
    /**
     * Sent as pageIndex; starts at 1 and is then replaced by the pageIndex field of the latest
     * response.
     */
    var index = 1
    /**
     * Stays true until a response leaves fewer than five rows in total; after that, bottom scrolls
     * only show a toast.
     */
    var is_break = true
    fun post() {
        // A missing "login" key reads as false here, so the message is shown and no request is
        // sent.
        if (preferences?.getBoolean("login", false) == false) {
            view_layout?.findViewById<TextView>(R.id.order_down)?.setText("您还没有登陆，暂无订单~~")
            showToast("您还没有登陆")
            return
        }
        dialog?.show()
        HttpUtil
                .setBase_Url("https://api.shop.example/Customer/Corder/")
                .putHead("sec", md5)
                .putKeyCode("userId", userId)
                .putKeyCode("orderType", "refundOrders")
                .putKeyCode("pageIndex", index.toString())
                .AskHead("orderList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        // The reply is parsed into All; only the header message and body fields
                        // below are read from it.
                        val str = Gson().fromJson<All>(content, All::class.java)
                        if (str.header.rspMsg == "请求成功") {
                            for (i in str.body.orderList) {
                                // Each server order becomes one row, with the prefixed label
                                // strings built here and later shown by the adapter as they are.
                                list.add(Hirees(i.orderid, i.ordername, "订单编号：" + i.orderno, "发布时间：" + i.ordertime, "共获得" + i.orderquote + "个报价", i.price, i.orderdesc))
                            }
                            // Counts the whole accumulated list, not just this page; for example,
                            // a first page of 3 orders gives size 3, so paging stops at once.
                            if (list.size < 5) is_break = false
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Hirees>(list, context, R.layout.hire_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Hirees, position: Int) {
                                        view_holder.setText(R.id.hire_light, item.light)
                                        view_holder.setText(R.id.hire_money, item.money)
                                        view_holder.setText(R.id.hire_timer, item.timer)
                                        view_holder.setText(R.id.hire_pay, item.pay)
                                        view_holder.setText(R.id.hire_order1, item.order1)
                                        view_holder.setText(R.id.hire_state, item.state)
                                        view_holder.setbackcolor(R.id.hire_state, R.color.case_gray)
                                        view_holder.setbackcolor(R.id.hire_state, 0)
                                    }
                                }
                                view_layout?.findViewById<ListView>(R.id.hire_list)?.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // Bound again after every success so the closure holds this response's
                            // str, whose pageIndex becomes the next index.
                            view_layout?.findViewById<ListView>(R.id.hire_list)?.setOnScrollBottomListener(object : OnScrollBottom {
                                override fun scroll() {
                                    if (!is_break) {
                                        showToast("没有更多订单呦~~")
                                    } else {
                                        index = str.body.pageIndex
                                        post()
                                    }
                                }
                            })
                            view_layout?.findViewById<ListView>(R.id.hire_list)?.onItemClickListener = object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    // Compares the row's state text with three refund states; each
                                    // opens RefundActivity with its own "Refund" extra (4, 5 or 6)
                                    // plus the order id, and any other state does nothing.
                                    when (list[position].state) {
                                        "退款申请中" -> {
                                            AnkoInternals.internalStartActivity(context, RefundActivity::class.java, arrayOf("Refund" to "4", "orderid" to list[position].orderid))
                                        }
                                        "退款成功" -> {
                                            AnkoInternals.internalStartActivity(context, RefundActivity::class.java, arrayOf("Refund" to "5", "orderid" to list[position].orderid))
                                        }
                                        "退款失败" -> {
                                            AnkoInternals.internalStartActivity(context, RefundActivity::class.java, arrayOf("Refund" to "6", "orderid" to list[position].orderid))
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Nothing is bound here; the list listeners are attached in post once data has arrived.
     */
    override fun setListener() {
    }
}
