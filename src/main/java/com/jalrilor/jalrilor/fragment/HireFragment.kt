/*
 * Shows a paged list of the user's orders in the "wait_hire" status, fetched from
 * c_api/Order/orderList, and lets the user open an order's details or its quote list. Each call to
 * getList requests the page in next_page and appends the returned orders to the shared list that
 * backs the adapter. Pull-to-refresh, and a flag set by an EventBus event, clear the list and
 * restart at page 1. Load-more requests the next page. The event flags take effect only in the
 * next onResume.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Order
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.App
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.OfferListActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class HireFragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }
    /**
     * These flags are set by onEvent and read and reset in onResume; islogin and flash trigger a
     * reload from page 1, and isrelogin only empties the list.
     */
    private var islogin = false
    private var isrelogin = false
    private var login = false
    private var flash = false

    /**
     * Copied from body.is_next on each successful response; load-more marks the list as having no
     * more data when this is 0.
     */
    internal var is_next = 0
    /**
     * Sent as the "page" key; starts at "1" and is replaced by body.next_page after each
     * successful response, e.g. "1" then "2" when the server reports next_page 2.
     */
    internal var next_page = "1"
    private var preferences: SharedPreferences? = null

    /**
     * Reads the login state and the saved token source, subscribes to EventBus and loads the first
     * page; clickutil is created here before any click listener can use it.
     */
    override fun init() {
        preferences = context!!.getSharedPreferences("register", 0)
        // Registered here and unregistered in onDestroy, so the string events reach this fragment
        // for its whole life.
        EventBus.getDefault().register(this)
        is_next = 0
        next_page = "1"
        clickutil =  ClickUtils()
        var preferences = this.preferences
        login = preferences!!.getBoolean("login", false)
        // When the stored "login" flag is false the order_down view is shown, but getList still
        // runs below.
        if (!login) {
            view_layout.findViewById<TextView>(R.id.order_down).visibility = View.VISIBLE
        }
        getList()
    }

    /**
     * Each flag clears the list in place, notifies the adapter, resets paging and the no-more-data
     * state, then lowers itself so the action runs once per event.
     */
    override fun onResume() {
        super.onResume()
        if (flash) {
            list.clear()
            adapter?.notifyDataSetChanged()
            next_page = "1"
            getList()
            view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
            flash = false
        }
        if (islogin) {
            list.clear()
            adapter?.notifyDataSetChanged()
            next_page = "1"
            getList()
            view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
            islogin = false
        }
        // After a re-login event the list is emptied and the empty view shown, but no request is
        // made until the next refresh.
        if (isrelogin) {
            list.clear()
            adapter!!.notifyDataSetChanged()
            next_page = "1"
            view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
            view_layout.findViewById<TextView>(R.id.order_down).visibility = View.VISIBLE
            isrelogin = false
        }
    }

    /**
     * Runs on the main thread and only records which event arrived; any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "CancelOrder") {
            flash = true
        }
        if (string == "isLogin") {
            islogin = true
        }

        if (string == "isReLogin") {
            isrelogin = true
        }
    }


    private fun getList() {
        // The token is read again on every request, so a token saved after login is used without
        // rebuilding the fragment.
        var access_token = preferences?.getString("access_token", "")
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token", access_token.toString())
                .putKeyCode("status", "wait_hire")
                .putKeyCode("page", next_page)
                .AskHead("c_api/Order/orderList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    // Only rspCode 0 changes state: paging values are updated and the page's
                    // orders are appended. Code 401 shows the server message, and any other code
                    // does nothing.
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson<Order>(content, Order::class.java)
                        if (bean.header.rspCode == 0) {
                            is_next = bean.body.is_next
                            next_page = bean.body.next_page.toString()
                            for (j in bean.body.list) {
                                // Each server item is copied field by field into a new OrderList
                                // before being appended to the shared list.
                                list.add(Order.Body.OrderList(j.order_id, j.order_name, j.customer, j.customer_phone, j.service_address, j.status
                                        , j.end_date, j.trade_type, j.service_type, j.pricing, j.order_price, j.appoint_result, j.visit_date, j.visit_time_interval
                                        , j.quote_count, j.service_master, j.is_refund, j.is_can_refund, j.refund_id, j.refund_desc, j.status_desc
                                        , j.finish_date, j.order_type, j.is_business_order, j.chat_is_read, j.is_measure_img))
                            }
                            // The adapter is built on the first successful response and bound to
                            // the ListView; later responses pass the same list back through
                            // setList and notify.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Order.Body.OrderList>(list, App.context, R.layout.order_item) {
                                    override
                                    fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
                                        view_holder.setText(R.id.order_num, item.status_desc)
                                        view_holder.setStatus(R.id.order_result,4)
                                        view_holder.setStatus(R.id.order_cancel,8)
                                        view_holder.setText(R.id.order_status,"待雇佣师傅")
                                        view_holder.setText(R.id.order_time,item.end_date)
                                        view_holder.setText(R.id.order_title,"订单："+item.order_name)
                                        view_holder.setText(R.id.order_phone,item.customer+"-"+item.customer_phone)
                                        view_holder.setText(R.id.order_adress,item.service_address)
                                        // quote_count also picks the badge background: 3 gives
                                        // "3个报价" on issue_service, and 0 gives all_round_pressed.
                                        view_holder.setText(R.id.order_num,item.quote_count.toString()+"个报价")
                                        if (item.order_type==0){
                                            view_holder.setStatus(R.id.order_type,8)
                                        }else{
                                            view_holder.setStatus(R.id.order_type,0)
                                        }

                                        if (item.quote_count!=0){
                                            view_holder.setbackcolor(R.id.order_num,R.drawable.issue_service)
                                        }else{
                                            view_holder.setbackcolor(R.id.order_num,R.drawable.all_round_pressed)
                                        }

                                        view_holder.setClickListener(R.id.order_num, object : View.OnClickListener {
                                            override fun onClick(it: View?) {
                                                // The action runs only when isFastDoubleClick
                                                // returns true and a network is available; it passes
                                                // the order id and service_master to
                                                // OfferListActivity.
                                                if (clickutil.isFastDoubleClick()) {
                                                    if (!NetUtil.isNetworkAvailable(activity as Context)) {
                                                        showToast("网络错误~请检查您的网络~")
                                                        return
                                                    }
                                                    startActivity<OfferListActivity>("order_id" to item.order_id, "master_id" to item.service_master)
                                                }
                                            }
                                        })
                                    }
                                }
                                view_layout.findViewById<ListView>(R.id.order_list).adapter = adapter
                                adapter?.notifyDataSetChanged()
                            }else{
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view follows the list after every successful response, so
                            // a page-1 reply with no orders shows order_down.
                            if (list.isEmpty()){
                                view_layout.findViewById<TextView>(R.id.order_down).visibility = View.VISIBLE
                            }else{
                                view_layout.findViewById<TextView>(R.id.order_down).visibility = View.GONE
                            }
                        }else if (bean.header.rspCode == 401){
                            showToast(bean.header.rspMsg)
                        }
                    }

                })
    }

    /**
     * Created lazily in getList; null until the first successful response, which is why most call
     * sites use safe calls.
     */
    internal var adapter: HomeBaseAdapter<Order.Body.OrderList>? = null
    /**
     * The adapter holds this list, so it is cleared and appended in place and never reassigned.
     */
    internal var list = ArrayList<Order.Body.OrderList>()

    /**
     * Must be assigned in init before setListener's click handlers or the adapter's badge listener
     * run.
     */
    internal lateinit var clickutil: ClickUtils

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun setListener() {

        // On refresh the list and page are reset before getList. finishRefresh(500) ends the
        // refresh indicator after a 500 ms delay whether or not the response has arrived.
        view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                next_page = "1"
                list.clear()
                adapter?.notifyDataSetChanged()
                getList()
                view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).finishRefresh(500)
                view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
            }
        })
        view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setOnLoadMoreListener(object : OnLoadMoreListener {
            // getList requests next_page. The is_next check that follows reads the value stored by
            // the last completed response, and when it is 0 further load-more is disabled until a
            // refresh or a resume flag resets it.
            override fun onLoadMore(it: RefreshLayout) {
                getList()
                if (is_next == 0) {
                    view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
                    view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(true)
                } else {
                    view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
                }
            }
        })
        // position indexes list directly, so the ListView must have no header rows.
        view_layout.findViewById<ListView>(R.id.order_list).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                if (clickutil.isFastDoubleClick()) {
                    if (!NetUtil.isNetworkAvailable(activity as Context)) {
                        showToast("网络错误，请检查您的网络~")
                        return
                    }
                    // service_type 0 opens ProductDetailsActivity and any other value opens
                    // HardDetailsActivity, each given only the order id.
                    if (list[position].service_type == 0) {
                        startActivity<ProductDetailsActivity>("order_id" to list[position].order_id)
                    } else {
                        startActivity<HardDetailsActivity>("order_id" to list[position].order_id)
                    }
                }
            }
        })
    }

}
