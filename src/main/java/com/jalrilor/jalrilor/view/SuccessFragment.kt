/*
 * Shows a paged list of finished orders fetched from the server and rebuilds it from page one each
 * time the fragment resumes. onResume reads the access token from the "register" preferences,
 * resets the paging state and the shared list, then calls getList. getList posts a request for
 * status "finish" at the current page. Its success callback appends each returned order to list,
 * stores is_next and next_page for the next call, and either creates the adapter or refreshes it.
 * setListener opens a detail screen on item taps and calls getList again on reaching the bottom
 * while is_next is nonzero.
 */
package com.jalrilor.jalrilor.view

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
import com.jalrilor.jalrilor.mian.EvaluateActivity
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener

import org.jetbrains.anko.support.v4.startActivity

class SuccessFragment : BaseFragment() {
    override fun init() {

    }

    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    private var preferences: SharedPreferences? = null
    /**
     * Page sent with the next request, kept as text; reset to "1" on resume and replaced by the
     * server's next_page after each successful load.
     */
    var next_page:String="1"
    override fun onResume() {
        super.onResume()
        // Preferences are only loaded here, so getList depends on onResume having run first.
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        // Resetting paging and clearing the list before the request makes each resume start over
        // at page one instead of appending onto earlier pages.
        is_next = 0
        next_page = "1"
        list.clear()
        getList()
    }

    private fun getList() {
        // With no saved token this is an empty string; if preferences were still null it would be
        // null, and toString below would send the text "null".
        val access_token = preferences?.getString("access_token", "")
        //发送形参
        HttpUtil.putHead(key="sec", values = HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token", access_token.toString())
                .putKeyCode("status", "finish")
                .putKeyCode("page","$next_page")
                .AskHead(url = "c_api/Order/orderList", listener = object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val mEntity = Gson().fromJson(content, Order::class.java)
                        // Code 0 is the only path that fills the list; 401 just shows the server
                        // message, and any other code only attaches the empty view.
                        if (mEntity.header.rspCode == 0) {
                            // These two values drive paging: the scroll listener loads more only
                            // while is_next is nonzero, and the next call sends next_page.
                            is_next = mEntity.body.is_next
                            next_page=mEntity.body.next_page.toString()
                            mEntity.body.list.forEach {
                                // Orders are appended, not replaced, so pages accumulate; for
                                // example a first page of ten and a second of ten leave twenty
                                // rows.
                                list.add(Order.Body.OrderList(it.order_id,it.order_name,it.customer,it.customer_phone,it.service_address,it.status,it.end_date,it.trade_type,it.service_type,it.pricing,it.order_price,it.appoint_result,it.visit_date,it.visit_time_interval,it.quote_count,it.service_master,it.is_refund,it.is_can_refund,it.refund_id,it.refund_desc,it.status_desc,it.finish_date,it.order_type))
                            }
                            // The adapter is built only on the first successful response; later
                            // pages reuse it and only hand it the grown list and notify it.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Order.Body.OrderList>(list,context!!, R.layout.order_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
                                        view_holder.setText(R.id.order_num, item.status_desc)
                                        view_holder.setText(R.id.order_money, item.order_price)
                                        view_holder.setStatus(R.id.order_money_lin, View.VISIBLE)
                                        view_holder.setStatus(R.id.order_cancel, View.GONE)
                                        view_holder.setText(R.id.order_result,item.refund_desc)
                                        view_holder.setText(R.id.order_time,item.service_master)
                                        view_holder.setText(R.id.order_title,"订单："+item.order_name)
                                        view_holder.setText(R.id.order_phone,item.customer+"-"+item.customer_phone)
                                        view_holder.setText(R.id.order_adress,item.service_address)
                                        view_holder.setText(R.id.order_status,item.status_desc)
                                        // This second setText on order_num replaces the status
                                        // text set above, so the button shows the comment label.
                                        view_holder.setText(R.id.order_num,"去评论")
                                        // order_type 0 hides the type marker; any other value
                                        // shows it.
                                        if (item.order_type==0) {
                                            view_holder.setStatus(R.id.order_type, View.GONE)
                                        }else{
                                            view_holder.setStatus(R.id.order_type, View.VISIBLE)
                                        }
                                        view_holder.setbackcolor(R.id.order_num,R.drawable.issue_service)
                                        view_holder.setClickListener(R.id.order_num,object :View.OnClickListener {
                                            override fun onClick(it: View) {
                                                startActivity<EvaluateActivity>("order_id" to item.order_id)
                                            }
                                        })
                                        // Only status 5 shows the comment button; any other status
                                        // hides it and shows finish_date in order_end instead.
                                        if (item.status==5) {
                                            view_holder.setStatus(R.id.order_num, View.VISIBLE)
                                            view_holder.setStatus(R.id.order_end, View.GONE)
                                        }else{
                                            view_holder.setStatus(R.id.order_num, View.GONE)
                                            view_holder.setStatus(R.id.order_end, View.VISIBLE)
                                            view_holder.setText(R.id.order_end,item.finish_date)
                                        }
                                    }
                                }
                                view_layout.findViewById<ListView>(R.id.order_list).adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view is set after every load so order_down appears
                            // whenever the list has no rows.
                            view_layout.findViewById<ListView>(R.id.order_list).emptyView=view_layout.findViewById<TextView>(R.id.order_down)
                        } else if (mEntity.header.rspCode == 401) {
                            showToast(mEntity.header.rspMsg)
                        }else{
                            view_layout.findViewById<ListView>(R.id.order_list).emptyView=view_layout.findViewById<TextView>(R.id.order_down)
                        }
                    }

                    override fun Error(e: String?) {
                        // A failed request leaves is_next and next_page unchanged, so a later
                        // scroll to the bottom asks for the same page again.
                        showToast("服务器连接失败~")
                    }

                })
    }

    override fun setListener() {
        view_layout.findViewById<ListView>(R.id.order_list).setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // service_type 0 opens ProductDetailsActivity and any other value opens
                // HardDetailsActivity, both given the tapped order's order_id.
                if (list[position].service_type==0){
                    startActivity<ProductDetailsActivity>("order_id" to list[position].order_id)
                }else{
                    startActivity<HardDetailsActivity>("order_id" to list[position].order_id)
                }
            }
        })
        //加载更多
        view_layout.findViewById<ListView>(R.id.order_list).setOnScrollBottomListener(
                object : OnScrollBottom {
                    override fun scroll() {
                        // is_next starts at 0 and is reset to 0 on resume, so scrolling loads
                        // nothing until a successful response reports another page.
                        if (is_next!=0){
                            getList()
                        }
                    }
                })
    }

    /**
     * Created lazily on the first successful response and reused for every later page.
     */
    var adapter: HomeBaseAdapter<Order.Body.OrderList>? = null
    val list = ArrayList<Order.Body.OrderList>()
    /**
     * Nonzero when the last response reported that another page exists.
     */
    var is_next = 0
}
