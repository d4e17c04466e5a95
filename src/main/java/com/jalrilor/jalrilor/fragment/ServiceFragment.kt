/*
 * Shows a paged list of the user's orders with status "in_service", loaded from the
 * "c_api/Order/orderList" endpoint with the access token saved in preferences, and lets each row
 * open details, chat, an add-fee page or a refund flow. getList appends every page it receives to
 * one shared list. The adapter is built from that list on the first successful response and is
 * only notified after that. next_page and is_next from each response drive load-more.
 * Pull-to-refresh and a "ChangeMoney" event both clear the list and start again from page "1". The
 * event only sets flash, so that reload waits for the next onResume. init must run before any row
 * or item click, because it assigns the lateinit clickutil that every click handler uses.
 */
package com.jalrilor.jalrilor.fragment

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
import com.jalrilor.jalrilor.mian.AddPriceActivity
import com.jalrilor.jalrilor.mian.App
import com.jalrilor.jalrilor.mian.ApplyRefundActivity
import com.jalrilor.jalrilor.mian.ChatActivity
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.mian.RefundDetailsActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.widget.ConfirmDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find
import org.jetbrains.anko.support.v4.startActivity

class ServiceFragment : BaseFragment() {
    /**
     * Opened in init and read by getList for the "access_token" value sent with each request.
     */
    private var preferences:SharedPreferences?=null//保存数据
    /**
     * Copied from body.is_next after each successful response; the load-more listener reads it to
     * decide whether to mark the list as having no more data.
     */
    var is_next = 0
    /**
     * Page number sent as "page". Setting it to "1" restarts paging, and each successful response
     * replaces it with the server's next_page.
     */
    private var next_page = "1"
    private lateinit var clickutil:ClickUtils
    /**
     * Set by onEvent when a "ChangeMoney" event arrives and cleared by onResume once the reload
     * has started.
     */
    private var flash = false
    /**
     * This same ArrayList instance is handed to the adapter, so clearing it and calling
     * notifyDataSetChanged empties the visible rows before a reload.
     */
    private var list = ArrayList<Order.Body.OrderList>()
    var adapter: HomeBaseAdapter<Order.Body.OrderList>? = null
    override fun getLayout(): Int = R.layout.hire_fragment

    override fun init() {
        // Mode 0 opens the "register" preferences privately. The context!! call throws if the
        // fragment is not attached when init runs.
        preferences=context!!.getSharedPreferences("register", 0)//初始化数据对象
        val isLogin = preferences!!.getBoolean("login", false)
        if (!isLogin) {
            // A user who is not logged in sees the order_down view straight away. getList still
            // runs, and a non-empty response hides it again.
            view_layout.find<TextView>(R.id.order_down).visibility=View.VISIBLE
        }
        // Resetting both paging values makes the first request ask for page "1".
        is_next = 0
        next_page = "1"
        clickutil= ClickUtils()
        // Registering here lets onEvent receive "ChangeMoney" posts. An extra call to init does
        // not register the fragment again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Starts the first page load as soon as the fragment is set up.
        getList()


    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded only after onEvent has set flash, not on every resume.
        if (flash) {
            list.clear()
            adapter?.notifyDataSetChanged()
            next_page = "1"
            getList()
            // Clears a no-more-data state left by an earlier load-more, so paging works again
            // after the reset.
            view_layout.find<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
            flash = false
        }
    }

    override fun onDestroy() {
        // Matches the registration in init, so onEvent is no longer delivered once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun getList() {
        // A missing key falls back to an empty token. The value is turned into a string with
        // toString before it is sent.
        val access_token = preferences?.getString("access_token", "")
        // The "sec" header is HttpUtil.setMD5 applied to the same endpoint path that AskHead is
        // given, and the parameters chain onto that call.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token", access_token.toString())
                .putKeyCode("status", "in_service")
                .putKeyCode("page", next_page)
                .AskHead("c_api/Order/orderList", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson<Order>(content, Order::class.java)
                        // Only rspCode 0 changes the list. 401 shows the server's rspMsg, and any
                        // other code leaves the list and the paging state as they were.
                        if (bean.header.rspCode == 0) {
                            is_next = bean.body.is_next
                            // Storing the server's next_page means the next getList call with no
                            // reset fetches the following page.
                            next_page = bean.body.next_page.toString()
                            for (it in bean.body.list) {
                                // Each entry is copied field by field into a new OrderList and
                                // appended, so pages build up. For example, two responses of 10
                                // orders each leave 20 rows.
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
                                        it.refund_desc, it.status_desc,
                                        it.finish_date, it.order_type,
                                        it.is_business_order,
                                        it.chat_is_read,it.is_measure_img))

                            }
                            // The adapter is created once, on the first successful response. Later
                            // pages reuse it through setList.
                            if (adapter == null) {
                                // initialise binds one row. The views it hides or shows depend on
                                // the flags of the item being bound.
                                adapter = object : HomeBaseAdapter<Order.Body.OrderList>(list, App.context, R.layout.order_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {
                                        view_holder.setText(R.id.order_money, item.order_price)
                                        view_holder.setText(R.id.order_result, item.refund_desc)
                                        view_holder.setText(R.id.order_status, item.status_desc)
                                        view_holder.setStatus(R.id.order_money_lin, View.VISIBLE)
                                        view_holder.setText(R.id.order_time, item.service_master)
                                        // The chat icon appears only when is_business_order is 1.
                                        // chat_is_read 0 gives the plain icon, and any other value
                                        // gives the new-message icon.
                                        if (item.is_business_order==1){//显示消息图标
                                            view_holder.setStatus(R.id.order_message,View.VISIBLE)
                                            when(item.chat_is_read){
                                                0 -> view_holder.setBackgrond(R.id.order_message,R.mipmap.messageicon)
                                                else -> view_holder.setBackgrond(R.id.order_message,R.mipmap.newmessageicon)
                                            }
                                            view_holder.setClickListener(R.id.order_message,object :View.OnClickListener{
                                                override fun onClick(p0: View?) {
                                                    // Opens the chat with the order id and token, then
                                                    // switches the row's icon to the plain one on
                                                    // screen.
                                                    startActivity<ChatActivity>("id" to item.order_id,"access_token" to access_token.toString())
                                                    view_holder.setBackgrond(R.id.order_message,R.mipmap.messageicon)
                                                }

                                            })

                                        }else{
                                            view_holder.setStatus(R.id.order_message,View.GONE)
                                        }
                                        view_holder.setText(R.id.order_title, "订单："+item.order_name)
                                        view_holder.setText(R.id.order_phone, item.customer+ "-" +item.customer_phone)
                                        view_holder.setText(R.id.order_adress, item.service_address)
                                        // order_type 0 hides the order_type badge, and any other
                                        // value shows it.
                                        if (item.order_type == 0) {
                                            view_holder.setStatus(R.id.order_type, View.GONE)
                                        } else {
                                            view_holder.setStatus(R.id.order_type, View.VISIBLE)
                                        }
                                        // A row's buttons take one of three states. is_refund 1
                                        // shows only "查看退款详情" for refund details. If is_refund is
                                        // not 1, is_can_refund 0 shows only "增加费用". Any other
                                        // is_can_refund value shows both "申请退款" and "增加费用".
                                        if (item.is_refund == 1) {//判断显示退款
                                            view_holder.setStatus(R.id.order_cancel,  View.GONE)
                                            view_holder.setText(R.id.order_num, "查看退款详情")
                                            view_holder.setbackcolor(R.id.order_num,R.drawable.issue_service)
                                            view_holder.setClickListener(R.id.order_num, object : View.OnClickListener {
                                                override fun onClick(p0: View?) {
                                                    // The action runs only when isFastDoubleClick
                                                    // returns true. Every click handler here uses the
                                                    // same gate.
                                                    if (clickutil.isFastDoubleClick()) {
                                                        // With no network available, a toast is shown and no
                                                        // page is opened.
                                                        if (!NetUtil.isNetworkAvailable(activity)) {
                                                            showToast("网络错误，请检查您的网络~")
                                                        } else {
                                                            startActivity<RefundDetailsActivity>("refund_id" to item.refund_id)
                                                        }
                                                    }
                                                }
                                            })
                                        } else {
                                            // is_can_refund 0 hides the refund button, so the only
                                            // action left on the row is adding a fee.
                                            if (item.is_can_refund == 0) {
                                                view_holder.setStatus(R.id.order_cancel,  View.GONE)
                                                view_holder.setText(R.id.order_num, "增加费用")
                                                view_holder.setbackcolor(R.id.order_num,R.drawable.issue_service)
                                                view_holder.setClickListener(R.id.order_num, object : View.OnClickListener {//点击跳转到修改费用详情--服务
                                                    override fun onClick(p0: View?) {
                                                        if (clickutil.isFastDoubleClick()) {
                                                            if (!NetUtil.isNetworkAvailable(activity)) {
                                                                showToast("网络错误，请检查您的网络~")
                                                            } else {
                                                                startActivity<AddPriceActivity>("order_id" to item.order_id)
                                                            }
                                                        }
                                                    }

                                                })
                                            } else {

                                                // Both buttons are visible in this state:
                                                // order_cancel starts the refund flow and order_num
                                                // opens the add-fee page.
                                                view_holder.setStatus(R.id.order_cancel,  View.VISIBLE)
                                                view_holder.setText(R.id.order_cancel, "申请退款")
                                                view_holder.setText(R.id.order_num, "增加费用")
                                                view_holder.setbackcolor(R.id.order_cancel,R.drawable.all_round_pressed)
                                                view_holder.setbackcolor(R.id.order_num,R.drawable.issue_service)
                                                view_holder.setClickListener(R.id.order_cancel, object : View.OnClickListener {//点击跳转到退款申请page
                                                    override fun onClick(p0: View?) {
                                                        if (clickutil.isFastDoubleClick()) {
                                                            if (!NetUtil.isNetworkAvailable(activity)) {
                                                                showToast("网络错误，请检查您的网络~")
                                                            } else {
                                                                // The refund page opens only after the user confirms
                                                                // this dialog. Cancel just closes it.
                                                                val alart = ConfirmDialog(activity, "是否继续退款？", "如果您只是需要减少施工费用，可联系师傅在《微活师傅》App操作减价~", "取消", "继续退款")
                                                                alart.show()
                                                                alart.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
                                                                    // Starts ApplyRefundActivity for this order and then
                                                                    // dismisses the dialog.
                                                                    override fun doConfirm() {
                                                                        startActivity<ApplyRefundActivity>("order_id" to item.order_id)
                                                                        alart.dismiss()
                                                                    }

                                                                    override fun doCancel() {
                                                                        alart.dismiss()
                                                                    }

                                                                })

                                                            }
                                                        }
                                                    }

                                                })


                                                // Behaves the same as the add-fee handler in the
                                                // is_can_refund 0 branch and opens AddPriceActivity
                                                // with the order id.
                                                view_holder.setClickListener(R.id.order_num, object : View.OnClickListener {//点击跳转到修改费用详情--服务
                                                    override fun onClick(p0: View?) {
                                                        if (clickutil.isFastDoubleClick()) {
                                                            if (!NetUtil.isNetworkAvailable(activity)) {
                                                                showToast("网络错误，请检查您的网络~")
                                                            } else {
                                                                startActivity<AddPriceActivity>("order_id" to item.order_id)
                                                            }
                                                        }
                                                    }

                                                })

                                            }

                                        }

                                    }
                                }

                                // Attaches the new adapter to the ListView. Only the first
                                // successful response reaches this line.
                                view_layout.find<ListView>(R.id.order_list).adapter = adapter
                            } else {
                                // setList gets the same list instance the adapter already holds,
                                // and the notify call redraws it with the rows just appended.
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view is updated after every successful response, so it
                            // matches what the list holds after a reload.
                            if (list.isEmpty()) {
                                view_layout.find<TextView>(R.id.order_down).visibility = View.VISIBLE
                            } else {
                                view_layout.find<TextView>(R.id.order_down).visibility = View.GONE
                            }
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        }
                    }

                    // On a request error only a toast appears. The list, next_page and is_next are
                    // left unchanged.
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                }
                )
    }

    /**
     * Delivered on the main thread, so flash is written on the same thread that onResume later
     * reads it from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        // Only the string "ChangeMoney" has an effect, and every other posted string is ignored.
        when (string) {
            "ChangeMoney" -> flash = true
        }
    }

    override fun setListener() {
        // Pull-to-refresh clears the rows, starts again from page "1", and lets load-more run
        // again.
        view_layout.find<SmartRefreshLayout>(R.id.order_smart).setOnRefreshListener {
            next_page = "1"
            list.clear()
            adapter?.notifyDataSetChanged()
            getList()
            // The refresh animation ends after a fixed 500 ms, whether or not the response has
            // arrived yet.
            view_layout.find<SmartRefreshLayout>(R.id.order_smart).finishRefresh(500)
            view_layout.find<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
        }
        // Load-more fetches the page stored in next_page and appends it to the rows already shown.
        view_layout.find<SmartRefreshLayout>(R.id.order_smart).setOnLoadMoreListener {
            getList()
            // When is_next is 0, load-more is stopped and further pull-ups are blocked until a
            // refresh or a flash reload clears the state.
            if (is_next == 0) {
                view_layout.find<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
                view_layout.find<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(true)
            } else {
                view_layout.find<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
            }
        }
        // A click on a whole row opens the detail page for that order, behind the same click gate
        // and network check as the buttons.
        view_layout.find<ListView>(R.id.order_list).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {//点击item--跳转到详情
                if (clickutil.isFastDoubleClick()) {
                    if (!NetUtil.isNetworkAvailable(activity)) {
                        showToast("网络错误，请检查您的网络~")
                    } else {
                        // service_type 0 opens ProductDetailsActivity, and any other value, such
                        // as 2, opens HardDetailsActivity. Both receive the order id.
                        if (list[position].service_type == 0) {
                            startActivity<ProductDetailsActivity>("order_id" to list[position].order_id)
                        } else {
                            startActivity<HardDetailsActivity>("order_id" to list[position].order_id)
                        }
                    }
                }
            }

        }
    }
}
