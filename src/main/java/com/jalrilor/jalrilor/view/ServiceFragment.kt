/*
 * Shows a paged list of the user's orders with status "in_service", fetched from the
 * c_api/Order/orderList endpoint and appended into one shared list. Each onResume resets the
 * paging state and the list, then getList requests page 1. Later pages are requested only from the
 * scroll-to-bottom listener, while is_next is nonzero and loading is false. getList parses each
 * response and builds the adapter once over the same list, or asks the existing adapter to redraw.
 * Row buttons and item clicks open other activities, passing order_id or refund_id as extras.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Order
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.AddPriceActivity
import com.jalrilor.jalrilor.mian.ApplyRefundActivity
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.mian.RefundDetailsActivity
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener

import kotlinx.android.synthetic.main.hire_fragment.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.startActivity

class ServiceFragment :BaseFragment(){
    /**
     * Assigned in onResume, which runs before the first getList call, so the token read in getList
     * comes from the "register" preferences file.
     */
    private var preferences: SharedPreferences?=null
    /**
     * Backing data for the adapter: each successful page appends rows to it. Only onResume clears
     * it, so scrolled-in pages build up until the next resume.
     */
    val list :ArrayList<Order.Body.OrderList> = ArrayList()
    /**
     * Stays null until the first successful response, then is reused for every later page and
     * resume.
     */
    var adapter: HomeBaseAdapter<Order.Body.OrderList>?=null
    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    /**
     * Reloading on every resume refreshes the list after the user returns from any of the
     * activities this fragment starts.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post("number")
        preferences = this.context.getSharedPreferences("register", Context.MODE_PRIVATE)
        // Paging is reset before the request, so the reload always asks for page 1 and the scroll
        // listener cannot request page 2 first.
        is_next=0
        next_page= "1"
        // Cleared before getList so the rows from page 1 replace, rather than repeat, the rows
        // shown before the resume.
        list.clear()
        getList()
    }

    override fun init() {
    }
    /**
     * Copied from the server's is_next; zero means no further page, which stops the scroll
     * listener from calling getList.
     */
    var is_next:Int=0
    /**
     * Sent as the "page" parameter. It starts at "1" and is then replaced by the server's
     * next_page after each success.
     */
    var next_page:String="1"
    /**
     * Marks a request in flight so that bottom-scroll events cannot start overlapping requests for
     * the same page.
     */
    private var loading:Boolean=false
    private fun getList(){
        // Cleared again at the start of both the Success and Error callbacks, whichever one runs.
        loading=true
        val preferences = preferences
        // If preferences were null, string would be null and string.toString() would send the text
        // "null" as access_token.
        val string = preferences?.getString("access_token", "")
        // The "sec" header holds HttpUtil.setMD5 applied to the same endpoint path that AskHead
        // calls.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token",string.toString())
                .putKeyCode("status","in_service")
                .putKeyCode("page",next_page)
                .AskHead("c_api/Order/orderList",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        loading=false
                        val bean = Gson().fromJson(content, Order::class.java)
                        // rspCode 0 means success. Any other code leaves the list, the adapter and
                        // the paging state untouched and only sets the empty view.
                        if (bean.header.rspCode==0){
                            // Paging state is updated before the rows are added, so the next
                            // scroll request asks for the page after this one.
                            is_next=bean.body.is_next
                            next_page=bean.body.next_page.toString()
                            // The loop variable shadows the response bean. Each row is rebuilt
                            // field by field in constructor order, so adding a field to OrderList
                            // means extending this argument list.
                            for (bean in bean.body.list){
                                list.add(Order.Body.OrderList(
                                        bean.order_id,
                                        bean.order_name,
                                        bean.customer,
                                        bean.customer_phone,
                                        bean.service_address,
                                        bean.status,
                                        bean.end_date,
                                        bean.trade_type,
                                        bean.service_type,
                                        bean.pricing,
                                        bean.order_price,
                                        bean.appoint_result,
                                        bean.visit_date,
                                        bean.visit_time_interval,
                                        bean.quote_count,
                                        bean.service_master,
                                        bean.is_refund,
                                        bean.is_can_refund,
                                        bean.refund_id,
                                        bean.refund_desc,
                                        bean.status_desc,
                                        bean.finish_date,
                                        bean.order_type))
                            }
                            // The adapter is built over the list instance itself, so on later
                            // pages setList passes that same list and notifyDataSetChanged redraws
                            // the appended rows.
                            if (adapter ==null){
                                adapter=object :HomeBaseAdapter<Order.Body.OrderList>(list,context,R.layout.order_item){
                                    override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
                                        view_holder.setText(R.id.order_money,item.order_price)
                                        view_holder.setText(R.id.order_result,item.refund_desc)
                                        view_holder.setText(R.id.order_status,item.status_desc)
                                        // The Android View constants give 0 as VISIBLE and 8 as
                                        // GONE, the two values passed to setStatus in this method.
                                        view_holder.setStatus(R.id.order_money_lin,0)
                                        view_holder.setText(R.id.order_time,item.service_master)
                                        view_holder.setText(R.id.order_title,"订单：${item.order_name}")
                                        view_holder.setText(R.id.order_phone,item.customer+"-"+ item.customer_phone)
                                        view_holder.setText(R.id.order_adress,item.service_address)
                                        // order_type 0 passes 8 for the order_type view; any other
                                        // value passes 0.
                                        if (item.order_type==0){
                                            view_holder.setStatus(R.id.order_type,8)
                                        }else{
                                            view_holder.setStatus(R.id.order_type,0)
                                        }
                                        // There are three button states. If a refund exists,
                                        // order_cancel gets 8 and order_num opens
                                        // RefundDetailsActivity with refund_id. If is_can_refund
                                        // is 0, order_cancel gets 8 and order_num opens
                                        // AddPriceActivity. Otherwise order_cancel gets 0 and
                                        // opens ApplyRefundActivity, and order_num opens
                                        // AddPriceActivity, each with order_id.
                                        if (item.is_refund==1){
                                            view_holder.setStatus(R.id.order_cancel,8)
                                            view_holder.setText(R.id.order_num,"查看退款详情")
                                            view_holder.setbackcolor(R.id.order_num,R.drawable.issue_service)
                                            view_holder.setClickListener(R.id.order_num,object : View.OnClickListener{
                                                override fun onClick(it: View?) {
                                                    startActivity<RefundDetailsActivity>(
                                                            "refund_id" to item.refund_id
                                                    )
                                                }
                                            })
                                        }else if(item.is_can_refund==0){
                                            view_holder.setStatus(R.id.order_cancel,8)
                                            view_holder.setText(R.id.order_num,"增加费用")
                                            view_holder.setClickListener(R.id.order_num,object : View.OnClickListener{
                                                override fun onClick(it: View?) {
                                                    startActivity<AddPriceActivity>(
                                                            "order_id" to item.order_id
                                                    )
                                                }
                                            })
                                        }else{
                                            view_holder.setStatus(R.id.order_cancel,0)
                                            view_holder.setText(R.id.order_cancel,"申请退款")
                                            view_holder.setText(R.id.order_num,"增加费用")
                                            view_holder.setbackcolor(R.id.order_cancel,R.drawable.all_round_pressed)
                                            view_holder.setClickListener(R.id.order_cancel,object : View.OnClickListener{
                                                override fun onClick(it: View?) {
                                                    startActivity<ApplyRefundActivity>(
                                                            "order_id" to item.order_id
                                                    )
                                                }
                                            })
                                            view_holder.setClickListener(R.id.order_num,object : View.OnClickListener{
                                                override fun onClick(it: View?) {
                                                    startActivity<AddPriceActivity>(
                                                            "order_id" to item.order_id
                                                    )
                                                }
                                            })
                                        }
                                    }
                                }
                                view_layout.order_list.adapter=adapter
                            }else{
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // Setting order_down as the empty view lets it show in place of the
                            // list whenever the list holds no rows, for example when the first
                            // page returns an empty list.
                            view_layout.order_list.emptyView=view_layout.order_down
                        }else{
                            view_layout.order_list.emptyView=view_layout.order_down
                        }
                    }

                    // Clearing loading lets the next bottom scroll retry the same page, because
                    // next_page was not advanced. Rows already loaded stay in the list.
                    override fun Error(e: String?) {
                        loading=false
                        showToast("服务器连接失败~")
                    }

                })
    }

    override fun setListener() {
        view_layout.order_list.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position indexes the fragment's list directly. Service_type 0 opens
                // ProductDetailsActivity and any other value opens HardDetailsActivity, both with
                // order_id.
                if (list[position].service_type==0){
                    startActivity<ProductDetailsActivity>(
                            "order_id" to list[position].order_id
                    )
                }else{
                    startActivity<HardDetailsActivity>(
                            "order_id" to list[position].order_id
                    )
                }
            }

        })
        // Load the next page once the list is scrolled to the bottom
        view_layout.order_list.setOnScrollBottomListener(object : OnScrollBottom {
            // Fires on every bottom reach; no new page is requested while one is in flight.
            override fun scroll() {
                // After the last page the server's is_next is stored as 0, so further bottom
                // scrolls do nothing until the next onResume.
                if (is_next!=0 && !loading){
                    getList()
                }
            }

        })
    }
}
