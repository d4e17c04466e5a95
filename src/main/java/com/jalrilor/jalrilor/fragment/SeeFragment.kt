/*
 * Shows a paged list of service orders with status "wait_accept" for the stored user and opens
 * follow-up screens from each row. init registers with EventBus and loads page 1; getList posts to
 * the orderList endpoint and, on success, appends the parsed orders to the shared list. It then
 * either builds the adapter once or refreshes it. Pull-to-refresh, and a "check" event applied on
 * the next onResume, clear the list and reload from page 1. Load-more requests the next_page the
 * server returned last. Row buttons and item clicks open other activities only after the click
 * guard allows it and a network check passes.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Order
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.AddPriceActivity
import com.jalrilor.jalrilor.mian.App
import com.jalrilor.jalrilor.mian.ChatActivity
import com.jalrilor.jalrilor.mian.ConfirmSeeActivity
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil

import kotlinx.android.synthetic.main.hire_fragment.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class SeeFragment : BaseFragment() {
    //适配器
    var adapter: HomeBaseAdapter<Order.Body.OrderList>? = null
    //存储数据的list
    val list = ArrayList<Order.Body.OrderList>()
    //是否还有下一页
    var is_next: Int = 0
    //下一页
    var next_page: String = "1"
    //防止快速点击的工具类
    lateinit var clickutil: ClickUtils
    //判断是否刷新
    private var flash = false

    /**
     * Read from the "register" file; it holds the "login" flag and "access_token". It is set in
     * init and read by getList.
     */
    private var preferences: SharedPreferences? = null

    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    override fun init() {
        // context!! throws if the fragment is not attached, so init relies on being called while
        // attached.
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        // The fragment registers with EventBus here and unregisters in onDestroyView.
        EventBus.getDefault().register(this)
        // The empty-state view is shown up front for logged-out users; a later successful load can
        // hide it again if rows arrive.
        if (!preferences!!.getBoolean("login", false)) {
            view_layout.order_down.visibility = View.VISIBLE
        }
        // Resets paging so a re-created view starts from page 1 even if these fields kept values
        // from an earlier view.
        is_next = 0
        next_page = "1"
        clickutil = ClickUtils()
        getList()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // flash is set by onEvent, so the reload waits until the fragment resumes. Clearing flash
        // afterwards stops every later resume from reloading again.
        if (flash) {
            list.clear()
            next_page = "1"
            getList()
            // Re-enables load-more in case an earlier page had marked the list as having no more
            // data.
            view_layout.order_smart.setNoMoreData(false)
            flash = false
        }
    }

    /**
     * Delivered on the main thread, so flash is written on the same thread that onResume reads it
     * from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "check") {
            flash = true
        }
    }

    //    服务订单列表接口
    private fun getList() {
        val access_token = preferences?.getString("access_token", "")
        // The "sec" header is built from the same path string that AskHead uses, so a path change
        // must be made in both places.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token", access_token.toString())
                .putKeyCode("status", "wait_accept")
                .putKeyCode("page", next_page)//	分页标识码 首页默认为1
                .AskHead("c_api/Order/orderList", object : HttpUtil.OnDataListener {
                    // A failed request only shows a toast and leaves the list, paging fields and
                    // adapter unchanged.
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, Order::class.java)
                        if (bean.header.rspCode == 0) {
                            // These two values drive the next load-more call. next_page becomes
                            // the "page" parameter, and is_next decides whether the refresh layout
                            // is marked as having no more data.
                            is_next = bean.body.`is_next`
                            next_page = bean.body.next_page.toString()
                            bean.body.list.forEach {
                                // Each order is copied field by field into a new OrderList and
                                // appended, so successive pages accumulate in the same list.
                                list.add(Order.Body.OrderList(it.order_id, it.order_name, it.customer,
                                        it.customer_phone, it.service_address, it.status, it.end_date, it.trade_type,
                                        it.service_type, it.pricing, it.order_price, it.appoint_result, it.visit_date, it.visit_time_interval,
                                        it.quote_count, it.service_master, it.is_refund, it.is_can_refund, it.refund_id, it.refund_desc,
                                        it.status_desc, it.finish_date, it.order_type, it.is_business_order, it.chat_is_read, it.is_measure_img))
                            }
                            // The adapter is built once over this list instance; later responses
                            // only call setList and notifyDataSetChanged on it.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Order.Body.OrderList>(list, App.context, R.layout.order_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
//                                        将接口当中返回的status_desc赋值给对象.
                                        view_holder.setText(R.id.order_num, item.status_desc)
//                                        将接口当中的实际成交金额赋值给对象
                                        view_holder.setText(R.id.order_money, item.order_price)
                                        // Visibility is set on every bind because row views are
                                        // reused between items.
                                        view_holder.setStatus(R.id.order_money_lin, View.VISIBLE)
                                        // Only business orders get the message icon. A
                                        // chat_is_read of 0 shows messageicon and any other value
                                        // shows newmessageicon. Tapping it opens the chat and
                                        // switches this row's icon to messageicon in the view.
                                        if (item.is_business_order == 1) {
                                            view_holder.setStatus(R.id.order_message, View.VISIBLE)
                                            when (item.chat_is_read) {
                                                0 -> view_holder.setBackgrond(R.id.order_message, R.mipmap.messageicon)
                                                else -> view_holder.setBackgrond(R.id.order_message, R.mipmap.newmessageicon)
                                            }
                                            view_holder.setClickListener(R.id.order_message) {
                                                startActivity<ChatActivity>("id" to item.order_id, "access_token" to access_token.toString())
                                                view_holder.setBackgrond(R.id.order_message, R.mipmap.messageicon)
                                            }
                                        } else {
                                            view_holder.setStatus(R.id.order_message, View.GONE)
                                        }
                                        // A value of 0 hides the badge and 1 shows it. Any other
                                        // value leaves the view's visibility as it was.
                                        when (item.order_type) {
                                            0 -> view_holder.setStatus(R.id.order_type, View.GONE)
                                            1 -> view_holder.setStatus(R.id.order_type, View.VISIBLE)
                                        }

//                                        将实际成交金额下方显示结果描述
                                        view_holder.setText(R.id.order_result, item.refund_desc)
                                        view_holder.setText(R.id.order_time, item.service_master)
                                        view_holder.setText(R.id.order_title, "订单：" + item.order_name)
                                        view_holder.setText(R.id.order_phone, item.customer + "-" + item.customer_phone)
                                        view_holder.setText(R.id.order_adress, item.service_address)
                                        view_holder.setText(R.id.order_status, item.status_desc)

                                        // The action runs only when isFastDoubleClick returns true
                                        // and the network is available.
                                        view_holder.setClickListener(R.id.order_num) {
                                            if (clickutil.isFastDoubleClick()) {
                                                if (!NetUtil.isNetworkAvailable(activity)) {
                                                    showToast("网络错误，请检查您的网络~")
                                                    return@setClickListener
                                                }
                                                startActivity<ConfirmSeeActivity>("order_id" to item.order_id,"is_measure_img" to item.is_measure_img)
                                            }
                                        }
                                        // This replaces the status_desc text set earlier on the
                                        // same view, so the button always ends up showing this
                                        // fixed label.
                                        view_holder.setText(R.id.order_num, "确认验收")
                                        view_holder.setbackcolor(R.id.order_num, R.drawable.issue_service)
                                        view_holder.setText(R.id.order_cancel, "增加费用")
                                        view_holder.setbackcolor(R.id.order_cancel, R.drawable.all_round_pressed)
                                        view_holder.setClickListener(R.id.order_cancel) {
                                            if (clickutil.isFastDoubleClick()) {
                                                if (!NetUtil.isNetworkAvailable(activity)) {
                                                    showToast("网络错误，请检查您的网络~")
                                                    return@setClickListener
                                                }
                                                startActivity<AddPriceActivity>("order_id" to item.order_id)
                                            }
                                        }
                                    }
                                }
                                // The adapter is attached to the list view only once, when it is
                                // first created.
                                view_layout.order_list.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // Checked after every successful load, so this overrides the
                            // visibility that init set for logged-out users.
                            if (list.isEmpty()) {
                                view_layout.order_down.visibility = View.VISIBLE
                            } else {
                                view_layout.order_down.visibility = View.GONE
                            }
                        } else if (bean.header.rspCode == 401) {
                            // A 401 shows the server's message; any other non-zero code is ignored
                            // with no feedback.
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    override fun setListener() {
        //      下拉刷新
        view_layout.order_smart.setOnRefreshListener {
            // The old rows are cleared and the adapter notified before the request, so they
            // disappear right away. finishRefresh(500) closes the header after a fixed delay,
            // whatever the request's outcome.
            next_page = "1"
            list.clear()
            adapter?.notifyDataSetChanged()
            getList()
            view_layout.order_smart.finishRefresh(500)
            view_layout.order_smart.setNoMoreData(false)
        }
//        上拉加载
        view_layout.order_smart.setOnLoadMoreListener {
            // getList returns before the reply arrives, so the is_next checked below is the value
            // stored by the previous successful response.
            getList()
            if (is_next == 0) {
                view_layout.order_smart.finishLoadMore(500)
                view_layout.order_smart.setNoMoreData(true)
            } else {
                view_layout.order_smart.finishLoadMore(500)
            }
        }

//        点击进入详情页面
        view_layout.order_list.setOnItemClickListener { _, _, position, _ ->
            if (clickutil.isFastDoubleClick()) {
                if (!NetUtil.isNetworkAvailable(activity)) {
                    showToast("网络错误，请检查您的网络~")
                    return@setOnItemClickListener
                }
                          // position indexes the same list the adapter shows. A service_type of 0
                          // opens ProductDetailsActivity and any other value opens
                          // HardDetailsActivity.
                          if (list[position].service_type==0){
                              startActivity<ProductDetailsActivity>("order_id" to list[position].order_id)
                          }else{
                              startActivity<HardDetailsActivity>("order_id" to list[position].order_id)
                          }
            }
        }
    }

}
