/*
 * Shows the signed-in user's orders that are waiting for a worker to be hired, fetched page by
 * page from c_api/Order/orderList with status wait_hire. onResume resets the paging state and the
 * shared list, then getList requests a page and appends its orders to that list. The adapter is
 * built on the first successful response and is refreshed on later ones. setListener opens a
 * details screen when a row is tapped and asks for the next page when the list is scrolled to the
 * bottom.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Order
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.OfferListActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import kotlinx.android.synthetic.main.hire_fragment.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.startActivity

class HireFragment : BaseFragment() {
    private var preferences: SharedPreferences?=null
    val list=ArrayList<Order.Body.OrderList>()
    override fun getLayout(): Int {
     return R.layout.hire_fragment
    }

    override fun init() {
    }

    override fun onResume() {
        super.onResume()
        // Posts the plain string "number" on the default EventBus every time the fragment comes to
        // the foreground, so any String subscriber receives it.
        EventBus.getDefault().post("number")
        preferences=context.getSharedPreferences("register", Context.MODE_PRIVATE)
        // Paging restarts from page 1 and the list is emptied on every resume; without the clear,
        // returning to the fragment would append page 1 again and duplicate rows.
        is_next=0
        next_page="1"
        list.clear()
        getList()
    }

    var is_next:Int=0
    private var next_page:String="1"
    private fun getList(){
        // Falls back to an empty token when none is stored, and the request is still sent.
        val access_token=preferences?.getString("access_token","")
        // The sec header is built by HttpUtil.setMD5 from the same endpoint path passed to
        // AskHead, so the two strings must change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token",access_token.toString())
                .putKeyCode("status","wait_hire")
                .putKeyCode("page",next_page)
                .AskHead("c_api/Order/orderList",object :HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("服务器连接失败~")
                    }
                    override fun Success(content: String?) {
                            val bean=Gson().fromJson(content,Order::class.java)
                            // An rspCode of 0 is treated as success; any other code is reported to
                            // the user as not being logged in.
                            if (bean.header.rspCode==0){
                                // is_next and next_page are kept for the scroll listener: a
                                // response with is_next 1 and next_page 2 makes the next bottom
                                // scroll request page 2.
                                is_next=bean.body.is_next
                                next_page=bean.body.next_page.toString()
                                for (bean1 in bean.body.list){
                                    // Each order is copied field by field into a new OrderList and
                                    // appended to the shared list, which is the list the adapter
                                    // and the click listener read.
                                    list.add(Order.Body.OrderList(
                                            bean1.order_id,
                                            bean1.order_name,
                                            bean1.customer,
                                            bean1.customer_phone,
                                            bean1.service_address,
                                            bean1.status,
                                            bean1.end_date,
                                            bean1.trade_type,
                                            bean1.service_type,
                                            bean1.pricing,
                                            bean1.order_price,
                                            bean1.appoint_result,
                                            bean1.visit_date,
                                            bean1.visit_time_interval,
                                            bean1.quote_count,
                                            bean1.service_master,
                                            bean1.is_refund,
                                            bean1.is_can_refund,
                                            bean1.refund_id,
                                            bean1.refund_desc,
                                            bean1.status_desc,
                                            bean1.finish_date,
                                            bean1.order_type
                                    ))
                                }
                                // The adapter is created only on the first successful load; later
                                // pages and resumes reuse it and just notify it of the change.
                                if (adapter==null){
                                    adapter=object : HomeBaseAdapter<Order.Body.OrderList>(list,context,R.layout.order_item){
                                        override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
                                            view_holder.setText(R.id.order_num,item.status_desc)
                                            view_holder.setStatus(R.id.order_result,View.INVISIBLE)
                                            view_holder.setStatus(R.id.order_cancel,View.GONE)
                                            view_holder.setText(R.id.order_status,"待雇佣师傅")
                                            view_holder.setText(R.id.order_time,item.end_date)
                                            view_holder.setText(R.id.order_title,"订单："+item.order_name)
                                            view_holder.setText(R.id.order_phone,item.customer+"-"+item.customer_phone)
                                            view_holder.setText(R.id.order_adress,item.service_address)
                                            // This replaces the status_desc text set on order_num
                                            // above, so the badge shows the quote count: a
                                            // quote_count of 3 displays "3个报价".
                                            view_holder.setText(R.id.order_num,item.quote_count.toString()+"个报价")
                                            // An order_type of 0 hides the type marker, and any
                                            // other value shows it.
                                            if (item.order_type==0){
                                                view_holder.setStatus(R.id.order_type, View.GONE)
                                            }else{
                                                view_holder.setStatus(R.id.order_type, View.VISIBLE)
                                            }
                                            // The badge background shows whether any quotes have
                                            // arrived: one drawable for a nonzero count, another
                                            // for zero.
                                            if (item.quote_count!=0){
                                                view_holder.setbackcolor(R.id.order_num,R.drawable.issue_service)
                                            }else{
                                                view_holder.setbackcolor(R.id.order_num,R.drawable.all_round_pressed)
                                            }
                                            // Tapping the quote badge opens the offer list for
                                            // this order, separately from tapping the row itself.
                                            view_holder.setClickListener(R.id.order_num,object :View.OnClickListener{
                                                override fun onClick(v: View?) {
                                                    startActivity<OfferListActivity>("order_id" to item.order_id)
                                                }


                                            })

                                        }


                                    }
                                    view_layout.order_list.adapter=adapter
                                }else{
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }
                                // The empty view is attached after every response, so order_down
                                // shows whenever the list has no rows.
                                view_layout.order_list.emptyView=view_layout.order_down
                            }else{
                                showToast("您还没有登录哦~")
                                view_layout.order_list.emptyView=view_layout.order_down
                            }
                    }

                })
    }
    /**
     * Stays null until the first successful getList response creates it.
     */
    internal var adapter:HomeBaseAdapter<Order.Body.OrderList>?=null
    override fun setListener() {
        view_layout.order_list.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the shared list directly, which matches because the adapter is
                // built on that same list. A service_type of 0 opens ProductDetailsActivity and
                // any other value opens HardDetailsActivity.
                if (list[position].service_type==0){
                    startActivity<ProductDetailsActivity>("order_id" to list[position].order_id)
                }else{
                    startActivity<HardDetailsActivity>("order_id" to list[position].order_id)
                }
            }

        })
        view_layout.order_list.setOnScrollBottomListener(object :OnScrollBottom{
            override fun scroll() {
                // Another page is fetched only while the last response reported is_next as
                // nonzero.
                if (is_next!=0){
                    getList()
                }

            }

        })
    }
}
