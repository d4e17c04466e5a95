/*
 * Shows a paged list of orders with status wait_accept, reloaded from the first page on every
 * onResume and extended by one page each time the list is scrolled to the bottom. getList posts
 * the current page, appends the returned orders to the shared list, and creates the list adapter
 * on the first successful response, reusing it afterwards. request_id and loading coordinate
 * requests: a reply from a superseded call is dropped, and bottom-scroll loads wait until the
 * current one finishes. Tapping a row opens a details screen chosen by service type, and each
 * row's action button opens the confirmation screen for that order.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Order
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.ConfirmSeeActivity
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class SeeFragment :BaseFragment(){
    /**
     * Built lazily in the first successful getList response and backed by list, so clearing list
     * and notifying empties the view.
     */
    var adapter:HomeBaseAdapter<Order.Body.OrderList>?=null
    /**
     * Page to request next, kept as a string because it goes straight into the request; reset to 1
     * on resume and replaced by the server's next_page after each success.
     */
    var next_page="1"
    /**
     * Nonzero when the server reports more pages; the bottom-scroll listener loads only then.
     */
    var is_next=0
    /**
     * Incremented per request, and a callback whose captured id no longer equals it is stale.
     * Example: page 2 goes out with id 3, the screen resumes and requests page 1 with id 4; when
     * the id 3 reply arrives, 3 != 4, so it is ignored and cannot append old rows after the reset.
     */
    private var request_id=0
    /**
     * True while a request is out; only the callback of the newest request clears it.
     */
    private var loading=false
    private var preferences: SharedPreferences? = null
    val list=ArrayList<Order.Body.OrderList>()//订单列表
    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    override fun init() {

    }

    /**
     * Resetting paging and the list before getList makes every return to this screen reload from
     * page 1 instead of appending to the rows already shown.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post("number")
        preferences = context.getSharedPreferences("register", Context.MODE_PRIVATE)
        is_next=0
        next_page="1"
        list.clear()
        adapter?.notifyDataSetChanged()
        getList()
    }

    private fun getList() {
        val s = preferences?.getString("access_token", "")
        val id = ++request_id
        loading=true
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token",s.toString())
                .putKeyCode("status","wait_accept")
                .putKeyCode("page",next_page)
                .AskHead("c_api/Order/orderList",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        if (id!=request_id) return
                        loading=false
                        val bean = Gson().fromJson(content, Order::class.java)
                        // rspCode 0 is success; 401 only shows the server's message and keeps the
                        // current rows, and any other code keeps the rows but sets the empty view.
                        if ( bean.header.rspCode==0){
                            is_next=bean.body.`is_next`
                            next_page=bean.body.next_page.toString()
                            bean.body.list.forEach {
                                // Each order is copied field by field into a new OrderList before
                                // it is added to the shared list.
                                list.add(Order.Body.OrderList(
                                        it.order_id,it.order_name,it.customer, it.customer_phone,
                                        it.service_address, it.status, it.end_date, it.trade_type, it.service_type,
                                        it.pricing, it.order_price, it.appoint_result, it.visit_date, it.visit_time_interval,
                                        it.quote_count, it.service_master, it.`is_refund`,it.`is_can_refund`,
                                        it.refund_id,it.refund_desc,it.status_desc,it.finish_date,it.order_type
                                ))
                            }
                            // The adapter holds list itself, so later pages only need setList and
                            // a notify.
                            if (adapter==null){
                                adapter=object :HomeBaseAdapter<Order.Body.OrderList>(list, context, R.layout.order_item){
                                    // Binds one row. The order_num view first gets the status
                                    // text, then its click target, and finally a fixed action
                                    // label and background, so the fixed label is what shows. The
                                    // time slot shows service_master and the result slot shows
                                    // refund_desc; order_type 0 hides the type marker.
                                    override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
                                        view_holder.setText(R.id.order_num,item.status_desc)
                                        view_holder.setText(R.id.order_money,item.order_price)
                                        view_holder.setStatus(R.id.order_money_lin,View.VISIBLE)
                                        view_holder.setStatus(R.id.order_cancel,View.GONE)
                                        view_holder.setText(R.id.order_result,item.refund_desc)
                                        view_holder.setText(R.id.order_time,item.service_master)
                                        if (item.order_type==0){
                                            view_holder.setStatus(R.id.order_type,View.GONE)
                                        }else{
                                            view_holder.setStatus(R.id.order_type,View.VISIBLE)
                                        }
                                        view_holder.setText(R.id.order_title,"订单："+item.order_name)
                                        view_holder.setText(R.id.order_phone,item.customer+"-"+item.customer_phone)
                                        view_holder.setText(R.id.order_adress,item.service_address)
                                        view_holder.setText(R.id.order_status,item.status_desc)
                                        // The row's action button opens the confirmation screen
                                        // with this order's order_id.
                                        view_holder.setClickListener(R.id.order_num,object :View.OnClickListener{
                                            override fun onClick(p0: View?) {
                                                AnkoInternals.internalStartActivity(this@SeeFragment.context, ConfirmSeeActivity::class.java, arrayOf("order_id" to item.order_id))
                                            }
                                        })
                                        view_holder.setText(R.id.order_num,"确认验收")
                                        view_holder.setbackcolor(R.id.order_num,R.drawable.issue_service)
                                    }
                                }
                                view_layout?.findViewById<ListView>(R.id.order_list)?.setAdapter(adapter)
                            }else{
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged();
                            }
                            // Set after each load so the order_down view appears whenever list is
                            // empty.
                            view_layout?.findViewById<ListView>(R.id.order_list)?.emptyView=view_layout?.findViewById(R.id.order_down)
                        }else if (bean.header.rspCode==401){
                            showToast(bean.header.rspMsg)
                        }else{
                            view_layout?.findViewById<ListView>(R.id.order_list)?.emptyView=view_layout?.findViewById(R.id.order_down)
                        }
                    }

                    override fun Error(e: String?) {
                        // Stale failures are ignored too, so they neither clear loading nor show a
                        // toast.
                        if (id!=request_id) return
                        loading=false
                        showToast("服务器连接失败~")
                    }
                })
    }

    override fun setListener() {
        view_layout?.findViewById<ListView>(R.id.order_list)?.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent:AdapterView<*>?,view:View?,position:Int,id:Long) {
                // position indexes list directly, the same data the adapter shows; service_type 0
                // opens the product details screen, any other value the hard details screen, both
                // with the row's order_id.
                if (list[position].service_type==0){
                    AnkoInternals.internalStartActivity(context, ProductDetailsActivity::class.java, arrayOf("order_id" to list[position].order_id))
                }else{
                    AnkoInternals.internalStartActivity(context, HardDetailsActivity::class.java, arrayOf("order_id" to list[position].order_id))
                }
            }
        })
        view_layout?.findViewById<ListView>(R.id.order_list)?.setOnScrollBottomListener(object :OnScrollBottom {
            override fun scroll() {
                // A bottom-scroll during a load, or after the last page, sends no request.
                if (is_next!=0 && !loading){
                    getList()
                }
            }
        })
    }
}
