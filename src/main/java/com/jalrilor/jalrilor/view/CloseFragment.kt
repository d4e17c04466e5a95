/*
 * Shows the user's orders with status "close" as a paged list. onResume resets the paging fields
 * and the shared list. getList then posts the token, status and page to c_api/Order/orderList and,
 * on success, appends the returned orders to the list behind a HomeBaseAdapter that is built only
 * once. The scroll-to-bottom listener calls getList again while the last response reported more
 * pages, so next_page and is_next carry state from one call to the next. Tapping a row opens a
 * detail screen chosen by the order's service_type.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Order
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener

import org.jetbrains.anko.internals.AnkoInternals

class CloseFragment : BaseFragment() {

    /**
     * Loaded from the "register" file in onResume, and getList reads the access token from it, so
     * onResume must run before any request.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Every page is appended to this one list, and the adapter is built over it; only onResume
     * clears it.
     */
    val list = ArrayList<Order.Body.OrderList>()
    var adapter: HomeBaseAdapter<Order.Body.OrderList>? = null
    /**
     * Page sent with the next request, kept as a string for putKeyCode; starts at "1" and is
     * replaced by the server's next_page after each successful response.
     */
    var next_page: String = "1"
    /**
     * Non-zero when the last response said more pages exist. For example, if page "1" returns
     * is_next 1 and next_page 2, reaching the bottom requests page "2"; once a response returns 0,
     * further scrolling does nothing.
     */
    var is_next: Int = 0

    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    override fun init() {


    }


    override fun onResume() {
        super.onResume()
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        is_next = 0
        next_page = "1"
        // Clearing and notifying before the request means no rows from an earlier visit show while
        // the first page loads. The adapter is still null on the first resume, so the notify is
        // skipped then.
        list.clear()
        adapter?.notifyDataSetChanged()
        getList()

    }

    private fun getList() {
        var access_token = preferences?.getString("access_token", "")
        // The "sec" header is derived by HttpUtil.setMD5 from the endpoint path that is also
        // passed to AskHead, so both strings must change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token", access_token.toString())
                .putKeyCode("status", "close")
                .putKeyCode("page", next_page)
                .AskHead("c_api/Order/orderList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // A failed request leaves list, next_page and is_next unchanged, so a
                        // later scroll to the bottom asks for the same page again.
                        showToast("服务器连接失败~")
                    }

                    override fun Success(content: String?) {
                        val bean: Order = Gson().fromJson(content, Order::class.java)
                        // Only rspCode 0 updates the paging fields and appends rows.
                        if (bean.header.rspCode == 0) {
                            is_next = bean.body.is_next
                            next_page = bean.body.next_page.toString()
                            bean.body.list.forEach {
                                list.add(Order.Body.OrderList(
                                        it.order_id,
                                        it.order_name,
                                        it.customer,
                                        it.customer_phone,
                                        it.service_address,
                                        it.status,
                                        it.end_date,
                                        it.trade_type,
                                        it.service_type,
                                        it.pricing,
                                        it.order_price,
                                        it.appoint_result,
                                        it.visit_date,
                                        it.visit_time_interval,
                                        it.quote_count,
                                        it.service_master,
                                        it.is_refund,
                                        it.is_can_refund,
                                        it.refund_id,
                                        it.refund_desc,
                                        it.status_desc,
                                        it.finish_date,
                                        it.order_type)!!)
                            }
                            // The adapter is created and attached to the ListView on the first
                            // successful response only. Later pages reuse it, pass it the same
                            // list and refresh.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Order.Body.OrderList>(list, context!!, R.layout.order_item) {
                                    override fun initialise(viewHolder: ViewHolder, item: Order.Body.OrderList, position: Int) {


                                        // order_num gets text here but is hidden a few lines
                                        // below, so the visible status is the order_status text.
                                        viewHolder.setText(R.id.order_num, item.status_desc)
                                        viewHolder.setText(R.id.order_money, item.order_price)
                                        viewHolder.setStatus(R.id.order_money_lin, View.VISIBLE)
                                        viewHolder.setStatus(R.id.order_num, View.GONE)
                                        viewHolder.setStatus(R.id.order_cancel, View.GONE)
                                        // order_type 0 hides the order_type marker; any other
                                        // value shows it.
                                        if (item.order_type == 0) {
                                            viewHolder.setStatus(R.id.order_type, View.GONE)

                                        } else {
                                            viewHolder.setStatus(R.id.order_type, View.VISIBLE)
                                        }
                                        viewHolder.setText(R.id.order_result, item.refund_desc)
                                        // The order_time view shows the service_master field, not
                                        // a time.
                                        viewHolder.setText(R.id.order_time, item.service_master)
                                        viewHolder.setText(R.id.order_title, "订单：" + item.order_name)
                                        viewHolder.setText(R.id.order_phone, item.customer + "-" + item.customer_phone)
                                        viewHolder.setText(R.id.order_adress, item.service_address)
                                        viewHolder.setText(R.id.order_status, item.status_desc)
                                    }
                                }
                                view_layout.findViewById<ListView>(R.id.order_list).setAdapter(adapter as ListAdapter)
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view is set after each successful load, so the order_down
                            // text appears when no orders are held.
                            view_layout.findViewById<ListView>(R.id.order_list).setEmptyView(view_layout.findViewById<TextView>(R.id.order_down))
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else {
                            view_layout.findViewById<ListView>(R.id.order_list).setEmptyView(view_layout.findViewById<TextView>(R.id.order_down))
                        }
                    }
                })

    }


    override fun setListener() {

        view_layout.findViewById<ListView>(R.id.order_list).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions index straight into list, which holds because the adapter is built
                // over that same list. service_type 0 opens ProductDetailsActivity and any other
                // value opens HardDetailsActivity, each getting the order id as the "order_id"
                // extra.
                if (list[position].service_type == 0) {
                    AnkoInternals.internalStartActivity(context!!, ProductDetailsActivity::class.java, arrayOf("order_id" to list[position].order_id))
                } else {
                    AnkoInternals.internalStartActivity(context!!, HardDetailsActivity::class.java, arrayOf("order_id" to list[position].order_id))
                }

            }
        })

        view_layout.findViewById<ListView>(R.id.order_list).setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Only fetches while the last response reported more pages, so scrolling past the
                // final page sends no request.
                if (is_next != 0) {
                    getList()
                }

            }

        })

    }

}
