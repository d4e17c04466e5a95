/*
 * Shows the signed-in user's finished orders as a paged, pull-to-refresh list, each row linking to
 * details, chat or a comment screen. init reads the "register" preferences, registers with
 * EventBus and loads the first page; setListener wires refresh, load-more and row clicks. All
 * loading goes through getList, which appends each returned page to the shared list and keeps
 * is_next and next_page for the next request. A "Comment" event only sets flash, and the reload
 * happens on the following onResume; preferences must be set before getList runs, because getList
 * reads the access token from it.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Order
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.App
import com.jalrilor.jalrilor.mian.ChatActivity
import com.jalrilor.jalrilor.mian.EvaluateActivity
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class SuccessFragment : BaseFragment() {
    lateinit var clickutil: ClickUtils
    /**
     * Paging flag copied from each successful response; the load-more handler treats 0 as the last
     * page.
     */
    var is_next = 0
    /**
     * Page number sent with the next request, kept as text; it starts at "1" and is put back to
     * "1" on every full reload.
     */
    var next_page = "1"
    // Set when a comment was posted, so the list reloads on the next resume
    private var flash = false
    /**
     * Backing data for the adapter; each page is appended, and only a refresh or a flagged resume
     * clears it.
     */
    val list = ArrayList<Order.Body.OrderList>()
    var adapter:HomeBaseAdapter<Order.Body.OrderList>?=null
    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }
    private var preferences:SharedPreferences?=null
    override fun init() {
        // Must run before getList, which reads access_token from these preferences.
        preferences = context!!.getSharedPreferences("register",Context.MODE_PRIVATE)
        // Balanced by unregister in onDestroy, so events arrive only between init and destroy.
        EventBus.getDefault().register(this)
        // Without a stored login flag the empty-list text is shown at once, before any response
        // arrives.
        if (!preferences!!.getBoolean("login",false)){
            view_layout.findViewById<TextView>(R.id.order_down).visibility=View.VISIBLE
        }
        is_next=0
        next_page="1"
        clickutil= ClickUtils()
        getList()
    }
    override fun onResume() {
        super.onResume()
        // A flagged resume reloads from page 1 and turns load-more back on, so a posted comment
        // appears in the list.
        if (flash){
            list.clear()
            next_page="1"
            getList()
            view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
            flash=false
        }

    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string : String) {
        if (string=="Comment"){
            flash=true
        }
    }
    override fun setListener() {
        view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setOnRefreshListener {
            // Resetting the page, clearing the list and notifying the adapter empties the view at
            // once, so stale rows are gone before the first page is added again.
            next_page="1"
            list.clear()
            adapter?.notifyDataSetChanged()
            getList()
            view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).finishRefresh(500)
            // Clears any no-more-data state left by a previous load-more that reached the last
            // page.
            view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
        }
        view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setOnLoadMoreListener {
            getList()
            // is_next is read when getList returns, so it holds the value stored by the last
            // response handled by then; 0 marks the list as having no more data.
            if (is_next==0){
                view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
                view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(true)
            }else{
                view_layout.findViewById<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
            }
        }
        view_layout.findViewById<ListView>(R.id.order_list).setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()){
                if (!NetUtil.isNetworkAvailable(activity)){
                    showToast("网络错误，请检查您的网络~")
                    return@setOnItemClickListener
                }
                // service_type 0 opens ProductDetailsActivity; any other value, such as 1, opens
                // HardDetailsActivity, and both receive only order_id.
                if (list[position].service_type ==0){
                    startActivity<ProductDetailsActivity>("order_id" to list[position].order_id)
                }else{
                    startActivity<HardDetailsActivity>("order_id" to list[position].order_id)
                }
            }

        }
    }
    private fun getList() {
        // A missing token falls back to an empty string, which is still sent as the access_token
        // parameter.
        var string =preferences?.getString("access_token","")
        // The "sec" header is setMD5 applied to the same endpoint path the request is sent to, so
        // the two strings must change together.
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token",string.toString())
                .putKeyCode("status","finish")
                .putKeyCode("page",next_page)
                .AskHead("c_api/Order/orderList",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        // Any transport error only shows a toast; the list, page and paging flag
                        // stay unchanged.
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        var bean = Gson().fromJson<Order>(content,Order::class.java)
                        // rspCode 0 fills the list and 401 shows the server message; any other
                        // code is ignored without feedback.
                        when(bean.header.rspCode){
                            0->{
                                is_next =bean.body.is_next
                                // The next request asks for whatever page the server names, for
                                // example "2" after the first page.
                                next_page = bean.body.next_page.toString()
                                bean.body.list.forEach {
                                    // Each item is rebuilt field by field into a new OrderList
                                    // before it is added; a field left out of this call is not
                                    // carried into the list.
                                    list.add(Order.Body.OrderList(
                                            order_id = it.order_id,
                                            order_name = it.order_name,
                                            customer =it.customer,
                                            customer_phone =it.customer_phone,
                                            service_address =it.service_address,
                                            status =it.status,
                                            end_date =it.end_date,
                                            trade_type =it.trade_type,
                                            service_type =it.service_type,
                                            pricing =it.pricing,
                                            order_price =it.order_price,
                                            appoint_result =it.appoint_result,
                                            visit_date =it.visit_date,
                                            visit_time_interval =it.visit_time_interval,
                                            quote_count =it.quote_count,
                                            service_master =it.service_master,
                                            is_refund =it.is_refund,
                                            is_can_refund =it.is_can_refund,
                                            refund_id =it.refund_id,
                                            refund_desc =it.refund_desc,
                                            status_desc =it.status_desc,
                                            finish_date =it.finish_date,
                                            order_type =it.order_type,
                                            is_business_order =it.is_business_order,
                                            chat_is_read =it.chat_is_read,
                                            is_measure_img =it.is_measure_img
                                    ))
                                }
                               // The adapter is created once, on the first successful response,
                               // and attached to the ListView; later pages only hand it the same
                               // list again and notify it.
                               if (adapter==null){
                                   // It is built with App.context, not the fragment's context, and
                                   // with the order_item row layout.
                                   adapter = object : HomeBaseAdapter<Order.Body.OrderList>(list,App.context,R.layout.order_item){
                                       override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
                                           view_holder.setText(R.id.order_num,item.status_desc)
                                           view_holder.setText(R.id.order_money,item.order_price)
                                           view_holder.setStatus(R.id.order_money_lin,View.VISIBLE)
                                           view_holder.setText(R.id.order_result,item.refund_desc)
                                           view_holder.setText(R.id.order_time,item.service_master)
                                           view_holder.setText(R.id.order_title,"订单："+item.order_name)
                                           view_holder.setText(R.id.order_phone,item.customer+"-"+item.customer_phone)
                                           view_holder.setText(R.id.order_adress,item.service_address)
                                           view_holder.setText(R.id.order_status,item.status_desc)
                                           // This fixed label replaces the status_desc text set on
                                           // the same view a few lines earlier, so the button
                                           // always reads as the comment action.
                                           view_holder.setText(R.id.order_num,"去评论")
                                           // order_type 0 hides the type badge, and any other
                                           // value shows it.
                                           if (item.order_type==0){
                                               view_holder.setStatus(R.id.order_type,View.GONE)
                                           }else{
                                               view_holder.setStatus(R.id.order_type,View.VISIBLE)
                                           }
                                           view_holder.setStatus(R.id.order_cancel,View.GONE)
                                           // Only orders with is_business_order 1 get a chat icon;
                                           // chat_is_read 0 uses the plain icon, and any other
                                           // value uses the new-message icon.
                                           if (item.is_business_order==1){
                                               view_holder.setStatus(R.id.order_message,View.VISIBLE)
                                               when(item.chat_is_read){
                                                   0->{
                                                       view_holder.setBackgrond(R.id.order_message,R.mipmap.messageicon)
                                                   }
                                                   else->{
                                                       view_holder.setBackgrond(R.id.order_message,R.mipmap.newmessageicon)
                                                   }
                                               }
                                               view_holder.setClickListener(R.id.order_message,object :View.OnClickListener{
                                                   override fun onClick(it: View?) {
                                                       // Opening the chat passes the order id and the token
                                                       // read at request time, then switches the icon to
                                                       // the plain one without a server call.
                                                       startActivity<ChatActivity>("id" to item.order_id,"access_token" to string.toString())
                                                       view_holder.setBackgrond(R.id.order_message,R.mipmap.messageicon)
                                                   }
                                               })
                                           }else{
                                               view_holder.setStatus(R.id.order_message,View.GONE)
                                           }
                                           view_holder.setbackcolor(R.id.order_num,R.drawable.issue_service)
                                           view_holder.setClickListener(R.id.order_num,object :View.OnClickListener{
                                               override fun onClick(it: View?) {
                                                   // Same click gate and network check as row clicks
                                                   // before EvaluateActivity opens; the "Comment" event
                                                   // from that screen is what sets flash.
                                                   if (clickutil.isFastDoubleClick()){
                                                       if (!NetUtil.isNetworkAvailable(activity)){
                                                           showToast("网络错误，请检查您的网络~")
                                                           return
                                                       }
                                                       startActivity<EvaluateActivity>("order_id" to item.order_id)
                                                   }
                                               }
                                           })
                                           // Status 5 shows the comment button; any other status
                                           // hides it and shows finish_date in its place.
                                           if (item.status==5){
                                               view_holder.setStatus(R.id.order_num,View.VISIBLE)
                                               view_holder.setStatus(R.id.order_end,View.GONE)
                                           }else{
                                               view_holder.setStatus(R.id.order_num,View.GONE)
                                               view_holder.setStatus(R.id.order_end,View.VISIBLE)
                                               view_holder.setText(R.id.order_end,item.finish_date)
                                           }
                                       }
                                   }
                                   view_layout.findViewById<ListView>(R.id.order_list).adapter=adapter
                               }
                               else
                               {
                                   // setList gets the same list object the adapter already holds,
                                   // and notifyDataSetChanged redraws the rows with the page just
                                   // added.
                                   adapter?.setList(list)
                                   adapter?.notifyDataSetChanged()
                               }
                                // The empty-list text follows the list after every successful
                                // response, including the one that loads the first page.
                                if (list.isEmpty()){
                                    view_layout.findViewById<TextView>(R.id.order_down).visibility=View.VISIBLE
                                }else{
                                    view_layout.findViewById<TextView>(R.id.order_down).visibility=View.GONE
                                }
                            }
                            401->{
                                // A 401 only shows the server's message; the list and paging state
                                // are left as they were.
                                showToast(bean.header.rspMsg)
                            }
                        }
                    }
                })
    }

}
