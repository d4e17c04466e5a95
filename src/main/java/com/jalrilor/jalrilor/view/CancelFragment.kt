/*
 * Shows a paged list of the orders the server returns with status "cancel", and lets the user
 * delete or republish each one. onResume reads the saved access token, resets the paging state and
 * clears the list, then getList posts a request whose response is appended to the shared list and
 * bound through one adapter created on first success. Each row's two buttons go through myDialog,
 * which on confirm calls CancelOrder or AgainOrder; both reload from page one when the server
 * reports success. setListener opens a details screen on row tap and fetches the next page when
 * the list is scrolled to the bottom while is_next is nonzero.
 */
package com.jalrilor.jalrilor.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Order
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.widget.ConfirmDialog

import kotlinx.android.synthetic.main.hire_fragment.view.*
import org.jetbrains.anko.support.v4.startActivity

class CancelFragment : BaseFragment() {
    private var preferences: SharedPreferences? = null
    /**
     * Built once, on the first successful load; later loads reuse it and only refresh its data.
     */
    var adapter:HomeBaseAdapter<Order.Body.OrderList>?=null
    /**
     * Shared backing data: getList appends to it, reloads clear it first, and the item click
     * handler indexes it by row position, so it must hold exactly what the adapter shows.
     */
    val list=ArrayList<Order.Body.OrderList>()
    /**
     * Copied from each response; the scroll listener fetches another page only while this is
     * nonzero.
     */
    var is_next=0//是否有下一页
    /**
     * Kept as a string because it is sent straight as the "page" request value; resetting it to
     * "1" restarts paging.
     */
    var next_page="1"//下一页码
    private var access_token=""

    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    override fun init() {

    }

    override fun onResume() {
        super.onResume()
        // The token is re-read on every resume, so requests use whatever token is currently saved
        // under "register".
        preferences = context.getSharedPreferences("register", Context.MODE_PRIVATE)
        access_token = preferences?.getString("access_token","")!!
        // Paging state and the list are reset before getList, otherwise the request would ask for
        // the last stored page and append onto the old rows.
        is_next=0
        next_page="1"
        list.clear()
        getList()
    }

    /**
     * 获取订单
     */
    private fun getList() {
        // Every request carries a "sec" header from HttpUtil.setMD5 on the endpoint path, plus the
        // token, the "cancel" status filter and the page to fetch.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("status","cancel")
                .putKeyCode("page",next_page).AskHead("c_api/Order/orderList",
                object :HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("服务器连接失败~")
                    }

                    @SuppressLint("WrongViewCast")
                    override fun Success(content: String?) {
                        val bean=Gson().fromJson(content,Order::class.java)
                        // rspCode 0 loads the page, 401 only shows the server's message, and any
                        // other code just attaches the empty view.
                        if (bean.header.rspCode==0){
                            is_next=bean.body.is_next
                            // Stores the server's next page number so the next bottom-scroll
                            // request asks for it; e.g. after page 1 the server may send 2.
                            next_page=bean.body.next_page.toString()
                            bean.body.list.forEach {
                                // Each server item is copied into a new OrderList and appended, so
                                // successive pages accumulate in one list.
                                list.add(Order.Body.OrderList(it.order_id,
                                        it.order_name,it.customer,it.customer_phone,
                                        it.service_address,it.status,it.end_date,
                                        it.trade_type,it.service_type,it.pricing,
                                        it.order_price,it.appoint_result,it.visit_date,
                                        it.visit_time_interval,it.quote_count,it.service_master,
                                        it.is_refund,it.is_can_refund,it.refund_id,
                                        it.refund_desc,it.status_desc,it.finish_date,
                                        it.order_type))
                            }
                            if (adapter==null){
                                adapter=object: HomeBaseAdapter<Order.Body.OrderList>(list, context,R.layout.order_item){
                                    override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
                                        // order_num is set twice; the later delete label is what
                                        // the row ends up showing.
                                        view_holder.setText(R.id.order_num,item.status_desc)
                                        view_holder. setText(R.id.order_money,item.order_price)
                                        view_holder. setText(R.id.order_num,"删除订单")
                                        // order_type 0 hides the order_type view; any other value
                                        // shows it.
                                        if (item.order_type==0){
                                            view_holder.setStatus(R.id.order_type,View.GONE)
                                        }else{
                                            view_holder.setStatus(R.id.order_type,View.VISIBLE)
                                        }
                                        view_holder.setClickListener(R.id.order_num,object :View.OnClickListener{
                                            override fun onClick(it: View?) {
                                                // Action 0 makes myDialog call CancelOrder.
                                                myDialog(0,
                                                        item.order_id,
                                                        "删除订单","您确定要删除该订单吗？","取消","确定")
                                            }

                                        })
                                        view_holder.setbackcolor(R.id.order_cancel,R.drawable.issue_service)
                                        view_holder. setText(R.id.order_cancel,"重新发布")
                                        view_holder.setClickListener(R.id.order_cancel,object :View.OnClickListener{
                                            override fun onClick(it: View?) {
                                                // Action 1 makes myDialog call AgainOrder.
                                                myDialog(1,
                                                        item.order_id,
                                                        "重新发布","您确定要重新发布该订单吗？","取消","确定")
                                            }

                                        })
                                        view_holder. setText(R.id.order_result,item.refund_desc)
                                        // The time field is hidden for every row in this list.
                                        view_holder.setStatus(R.id.order_time,View.GONE)
                                        view_holder.setText(R.id.order_title,"订单："+item.order_name)
                                        view_holder.setText(R.id.order_phone,
                                                item.customer+"-"+item.customer_phone)
                                        view_holder.setText(R.id.order_adress,item.service_address)
                                        view_holder.setText(R.id.order_status,item.status_desc)
                                    }
                                }
                                // The adapter is attached only when first created; later loads go
                                // through the else branch.
                                view_layout.order_list.adapter=adapter
                            }else{
                                // The same list is handed back and the view refreshed so newly
                                // appended rows appear.
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view shows when the list has no rows, e.g. when the first
                            // page returns nothing.
                            view_layout.order_list.emptyView = view_layout.order_down
                        }else if(bean.header.rspCode==401){
                            showToast(bean.header.rspMsg)
                        }else{
                            view_layout.order_list.emptyView = view_layout.order_down
                        }
                    }

                })
    }

    /**
     * 封装dialog
     */
    fun myDialog(i:Int, order_id: Int, title: String, message: String, cancels: String, confirm: String) {
        var dialog = ConfirmDialog(context,
                title,
                message, cancels, confirm)
        dialog.show()
        dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
            override fun doConfirm() {
                if (i==0){
                    CancelOrder(order_id)
                }else{
                    AgainOrder(order_id)
                }
                dialog.dismiss()
            }

            override fun doCancel() {
                dialog.dismiss()
            }
        })
    }

    /**
     * 重新发布订单
     */
    private fun AgainOrder(order_id: Int) {
        // The response is parsed as login_code, of which only the header's code and message are
        // read.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/republishOrder"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("order_id",order_id.toString()).AskHead(
                "c_api/Order/republishOrder",object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("服务器连接失败~")
            }

            override fun Success(content: String?) {
                val bean=Gson().fromJson(content, login_code::class.java)
                if (bean.header.rspCode==0){
                    showToast("订单已发布~")
                    // On success the list is reloaded from page one so it matches the server's
                    // current cancelled orders.
                    is_next=0
                    next_page="1"
                    list.clear()
                    getList()
                }else{
                    showToast(bean.header.rspMsg)
                }
            }

        })
    }

    /**
     * 删除订单
     */
    private fun CancelOrder(order_id: Int) {
        // Same request shape as AgainOrder, sent to the delete endpoint.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/deleteOrder"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("order_id",order_id.toString()).AskHead(
                "c_api/Order/deleteOrder",object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("服务器连接失败~")
            }

            override fun Success(content: String?) {
                val bean=Gson().fromJson(content, login_code::class.java)
                if (bean.header.rspCode==0){
                    showToast("订单已删除~")
                    // Same full reload from page one as after a republish.
                    is_next=0
                    next_page="1"
                    list.clear()
                    getList()
                }else{
                    showToast(bean.header.rspMsg)
                }
            }

        })
    }

    override fun setListener() {
        view_layout.order_list.setOnItemClickListener { parent, view, position, id ->
            if (list[position].service_type==0){
                startActivity<ProductDetailsActivity>(
                        "order_id" to list[position].order_id)
            }else{
                startActivity<HardDetailsActivity>(
                        "order_id" to list[position].order_id)
            }

        }
        view_layout.order_list.setOnScrollBottomListener(object:OnScrollBottom {
            override fun scroll() {
                // While the last response reported more pages, reaching the bottom loads next_page
                // and appends it to the list.
                if (is_next!=0){
                    getList()
                }
            }
        })
    }
}
