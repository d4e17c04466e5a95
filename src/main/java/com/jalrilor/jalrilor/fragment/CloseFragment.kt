/*
 * Shows the user's closed orders in a paged list with pull-to-refresh and load-more. init reads
 * the login flag and access token from the "register" preferences, resets paging and calls
 * getList. getList posts page next_page of status "close" to c_api/Order/orderList and appends
 * each returned order to list. The adapter is built over that same list on the first successful
 * reply, and later replies only tell it to redraw. setListener wires up refresh (restart from page
 * "1" with an empty list), load-more (fetch next_page) and item taps, which open a detail screen
 * chosen by the order's service_type.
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
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.mian.App
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.jetbrains.anko.support.v4.startActivity

class CloseFragment: BaseFragment() {
    /**
     * Copied from body.is_next on each successful reply; load-more treats 0 as meaning there are
     * no further pages.
     */
    var is_next = 0
    private lateinit var clickutil: ClickUtils
    /**
     * Page number sent as the "page" parameter. It starts at "1" and becomes body.next_page after
     * each successful reply, so each load-more asks for the page after the last one received.
     */
    var next_page = "1"
    var adapter: HomeBaseAdapter<Order.Body.OrderList>? = null
    /**
     * Holds every order loaded since the last refresh; the adapter is built over this same
     * instance, and item taps index into it by position.
     */
    val list = ArrayList<Order.Body.OrderList>()
    private var preferences: SharedPreferences? = null

    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    override fun init() {
        // Logged-out users see the order_down notice straight away, but the list request below is
        // still sent.
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        if(!preferences!!.getBoolean("login",false)){
            getView_layout().findViewById<TextView>(R.id.order_down).visibility=View.VISIBLE
        }
        // Resets paging so the request below asks for the first page.
        is_next=0
        next_page = "1"
        clickutil= ClickUtils()
        getList()
    }

    private fun getList(){
        var access_token=preferences?.getString("access_token","")
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token",access_token.toString())
                .putKeyCode("status","close")
                .putKeyCode("page",next_page)
                .AskHead("c_api/Order/orderList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson<Order>(content, Order::class.java)
                        // Only rspCode 0 changes the list; 401 shows the server's rspMsg, and any
                        // other code is dropped without feedback.
                        if (bean.header.rspCode == 0){
                            is_next = bean.body.is_next
                            next_page = bean.body.next_page.toString()
                            for (i in bean.body.list){
                                // Each order is rebuilt field by field into a new OrderList and
                                // appended, so pages accumulate in list until a refresh clears it.
                                list.add(Order.Body.OrderList(i.order_id, i.order_name
                                        , i.customer, i.customer_phone, i.service_address, i.status
                                        , i.end_date, i.trade_type, i.service_type, i.pricing
                                        , i.order_price, i.appoint_result, i.visit_date, i.visit_time_interval
                                        , i.quote_count, i.service_master, i.is_refund, i.is_can_refund, i.refund_id
                                        , i.refund_desc, i.status_desc, i.finish_date, i.order_type
                                        , i.is_business_order, i.chat_is_read, i.is_measure_img
                                ))
                            }
                            // The first successful reply creates the adapter with App.context and
                            // attaches it to order_list; later replies reuse it through setList
                            // and notifyDataSetChanged.
                            if (adapter == null){
                                adapter = object :HomeBaseAdapter<Order.Body.OrderList>(list, App.context, R.layout.order_item){
                                    override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
                                        view_holder.setText(R.id.order_num,item.status_desc).setText(R.id.order_money,item.order_price)
                                                .setStatus(R.id.order_money_lin,View.VISIBLE).setStatus(R.id.order_num,View.GONE)
                                                .setStatus(R.id.order_cancel,View.GONE)
                                        if(item.order_type==0){
                                            view_holder.setStatus(R.id.order_type,View.GONE)
                                        }else{
                                            view_holder.setStatus(R.id.order_type,View.VISIBLE)
                                        }
                                        view_holder.setText(R.id.order_result,item.refund_desc)
                                                .setText(R.id.order_time,item.service_master).setText(R.id.order_title,"订单："+item.order_name)
                                                .setText(R.id.order_phone,item.customer+"-"+item.customer_phone).setText(R.id.order_adress,item.service_address)
                                                .setText(R.id.order_status,item.status_desc)
                                    }
                                }
                                getView_layout().findViewById<ListView>(R.id.order_list).adapter=adapter
                            }else{
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // order_down also serves as the empty-list notice, so it is shown
                            // whenever no orders are loaded, whatever the login state.
                            if (list.isEmpty()){
                                getView_layout().findViewById<TextView>(R.id.order_down).visibility=View.VISIBLE
                            }else{
                                getView_layout().findViewById<TextView>(R.id.order_down).visibility=View.GONE
                            }
                        }else if(bean.header.rspCode==401){
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    override fun setListener() {
        // Refresh restarts at page "1" and clears list before sending the request, so the list
        // shows empty until the reply arrives; finishRefresh(500) ends the spinner after a fixed
        // delay without waiting for the reply.
        getView_layout().findViewById<SmartRefreshLayout>(R.id.order_smart).setOnRefreshListener {
            next_page="1"
            list.clear()
            adapter?.notifyDataSetChanged()
            getList()
            getView_layout().findViewById<SmartRefreshLayout>(R.id.order_smart).finishRefresh(500)
            getView_layout().findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
        }
        // getList only starts the request, so the is_next check below reads the value from the
        // last reply already received; 0 ends the spinner and marks that there is no more data.
        getView_layout().findViewById<SmartRefreshLayout>(R.id.order_smart).setOnLoadMoreListener {
            getList()
            if (is_next==0){
                getView_layout().findViewById<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
                getView_layout().findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(true)
            }else{
                getView_layout().findViewById<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
            }
        }
        getView_layout().findViewById<ListView>(R.id.order_list).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if(clickutil.isFastDoubleClick()){
                if(!NetUtil.isNetworkAvailable(activity)){
                    showToast("网络错误，请检查您的网络~")
                }else {
                    // service_type 0 opens ProductDetailsActivity and any other value opens
                    // HardDetailsActivity; both get the order's order_id as the "order_id" extra.
                    if (list[position].service_type == 0) {
                        startActivity<ProductDetailsActivity>("order_id" to list[position].order_id)
                    }else{
                        startActivity<HardDetailsActivity>("order_id" to list[position].order_id)
                    }
                }
            }
        }
    }
}
