/*
 * Shows the signed-in user's unhired orders in a paged list and opens an offer screen when an
 * order is tapped. init reads the user from the "register" preferences, builds the request
 * signature, resets to page 1 and calls post. Each successful response appends its orders to the
 * shared list, which the adapter displays. Scrolling to the bottom calls post again for the next
 * page, and returning from the offer screen clears the list and reloads from page 1.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.All
import com.jalrilor.jalrilor.Bean.Hirees
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.mian.OfferActivity
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder

import org.jetbrains.anko.support.v4.startActivityForResult

class Hire_Fragment : BaseFragment() {
    private var userId: String? = null
    private var dialog: CustomDialog? = null
    /**
     * Holds rows from every page loaded so far; the adapter displays this same list, so it must be
     * cleared before a reload to avoid duplicate rows.
     */
    val list: MutableList<Hirees> = ArrayList()
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    var adapter: HomeBaseAdapter<Hirees>? = null
    private var is_break = true
    /**
     * Sent as pageIndex; starts at 1 and is later replaced by the page number the server returns.
     */
    private var index = 1
    private var md5 = ""
    override fun getLayout(): Int = R.layout.hire_fragment

    override fun init() {
        dialog = CustomDialog(context, R.style.CustomDialog)
        // The login flag, userId and the chosen order id are all kept in the "register"
        // preferences file.
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        userId = preferences?.getString("userId", "")
        // "sec" request header: MD5 of the API secret followed by the endpoint URL
        md5 = MD5Util.encrypt("YOUR_API_SECRET" + "https://api.shop.example/Customer/Corder/orderList")
        // Every init starts from an empty list on the first page.
        list.clear()
        index = 1
        post()
    }

    override fun setListener() {

    }

    fun post() {
        // A missing login flag counts as logged out, so the empty-state text and a toast are shown
        // instead of sending a request.
        if (preferences?.getBoolean("login", false) == false) {
            view_layout?.findViewById<TextView>(R.id.order_down)?.text = "您还没有登陆，暂无订单~~"
            showToast("您还没有登陆")
        } else {
            dialog?.show()
            HttpUtil.setBase_Url("https://api.shop.example/Customer/Corder/").putHead("sec", md5)
                    .putKeyCode("userId", userId.toString())
                    .putKeyCode("orderType", "unHireOrders")
                    .putKeyCode("pageIndex", index.toString())
                    .AskHead("orderList", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            dialog?.hide()
                            // Only rspCode 0 adds rows, but the click and scroll listeners below
                            // are attached whatever the code is.
                            val str = Gson().fromJson(content, All::class.java)
                            if (str.header.rspCode == 0) {
                                for (i in str.body.orderList) {
                                    // Each order becomes a display row with labelled number, time
                                    // and quote count, plus a fixed action label.
                                    list.add(Hirees(i.orderid, i.ordername, "订单编号：${i.orderno}", "发布时间：${i.ordertime}", "共获得${i.orderquote}个报价", i.price, "去雇佣"))
                                }
                                // The size checked is the running total, not one page: a first
                                // page of 3 orders sets is_break to false.
                                if (list.size < 5) {
                                    is_break = false
                                }
                                // The adapter is created once and bound to the ListView; later
                                // pages reuse it and only notify it of the change.
                                if (adapter == null) {
                                    adapter = object : HomeBaseAdapter<Hirees>(list, context, R.layout.hire_item) {
                                        override fun initialise(view_holder: ViewHolder, item: Hirees, position: Int) {
                                            view_holder.setText(R.id.hire_light, item.light).setText(R.id.hire_money, item.money)
                                                    .setText(R.id.hire_timer, item.timer).setText(R.id.hire_pay, item.pay)
                                                    .setText(R.id.hire_order1, item.order1).setText(R.id.hire_state, item.state)
                                        }
                                    }
                                    view_layout?.findViewById<ListView>(R.id.hire_list)?.adapter = adapter
                                } else {
                                    adapter?.list = list
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            view_layout?.findViewById<ListView>(R.id.hire_list)?.setOnItemClickListener { parent, view, position, id ->
                                val q = list[position].orderid
                                // Request code 3 is the code onActivityResult checks before
                                // reloading; the order id is then saved with a synchronous commit.
                                startActivityForResult<OfferActivity>(3, "hire" to "hire")
                                editor?.putInt("hire_orderid", q)?.commit()
                            }
                            view_layout?.findViewById<ListView>(R.id.hire_list)?.setOnScrollBottomListener(object : OnScrollBottom {
                                override fun scroll() {
                                    // isNext and pageIndex come from the response that attached
                                    // this listener, so the most recently loaded page decides;
                                    // isNext 0 means there is no further page.
                                    if (str.body.isNext == 0) showToast("没有更多订单呦~~")
                                    else {
                                        index = str.body.pageIndex
                                        post()
                                    }
                                }
                            })
                        }

                        override fun Error(e: String?) {
                            dialog?.hide()
                            showToast("服务器繁忙，请稍后再试")
                        }

                    })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request 3, whatever its resultCode, rebuilds the list from page 1.
        if (requestCode == 3) {
            list.clear()
            index = 1
            post()
        }
    }
}
