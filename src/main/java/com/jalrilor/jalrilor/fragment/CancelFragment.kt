/*
 * Shows the signed-in user's orders with status "cancel" as a paged, pull-to-refresh list, letting
 * each order be deleted or republished. getList posts the token, status and next_page to
 * c_api/Order/orderList and appends the returned orders to the shared list, which one lazily
 * created adapter renders. Refresh, load-more, the delete and republish calls, and the
 * "ChangeOrder" bus event all funnel back into getList. They reset next_page to "1" and clear list
 * first when a full reload is wanted. The "register" preferences supply the login flag and
 * access_token.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Order
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.App
import com.jalrilor.jalrilor.mian.HardDetailsActivity
import com.jalrilor.jalrilor.mian.ProductDetailsActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.widget.ConfirmDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find
import org.jetbrains.anko.support.v4.startActivity

class CancelFragment:BaseFragment()
{
    /**
     * Created on the first successful response and reused afterwards, so the ListView is bound
     * only once.
     */
    var adapter: HomeBaseAdapter<Order.Body.OrderList>? = null
    /**
     * Accumulates every page fetched since the last reset; the adapter and the item-click handler
     * both index into it.
     */
    var list: ArrayList<Order.Body.OrderList> = java.util.ArrayList()
    /**
     * Mirrors body.is_next from the latest successful reply; 0 is treated by load-more as "no
     * further pages".
     */
    var is_next = 0
    /**
     * Page number sent with the next request, kept as text because putKeyCode takes strings; "1"
     * means start over.
     */
    var next_page = "1"
    /**
     * Refreshed from preferences at each getList call, and AgainOrder and CancelOrder send
     * whatever value it last held.
     */
    private var access_token: String = ""
    private var preferences: SharedPreferences? = null
    lateinit var clickutil: ClickUtils
    /**
     * Set by onEvent and consumed by onResume, so a reload caused by an order change waits until
     * the fragment is visible again.
     */
    private var flash =false
    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    override fun init()
    {

      // The "register" file holds the "login" flag and the "access_token" read later in getList.
      preferences =context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        // Registration is needed for onEvent to receive the "ChangeOrder" string posts.
        EventBus.getDefault().register(this)
        // When not logged in, the same order_down view used for an empty list is shown before any
        // reply arrives.
        if(!preferences!!.getBoolean("login",false))
        {
            view_layout.find<TextView>(R.id.order_down).visibility= View.VISIBLE
        }

      is_next = 0
      next_page = "1"
      clickutil= ClickUtils()
      getList()

    }

    /**
     * Reload happens only if a "ChangeOrder" event arrived since the last resume; clearing the
     * list and resetting next_page makes getList fetch page 1 afresh, and the no-more-data flag is
     * reset so load-more works again.
     */
    override fun onResume() {
        super.onResume()
        if(flash)
        {
            list.clear()
            next_page = "1"
            getList()
            view_layout.find<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
            flash=false
        }
    }

    /**
     * Delivered on the main thread, so writing flash here does not race with onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
      if(string=="ChangeOrder")
      {
        //刷新界面
          flash=true;
      }
    }

    /**
     * Requests one page and merges it into list; the call is asynchronous, so callers continue
     * before the reply arrives and all UI updates happen in Success.
     */
    private fun getList() {
        access_token = preferences!!.getString("access_token", "")!!
        // The "sec" header carries the value HttpUtil.setMD5 returns for the endpoint path, so
        // header and path must use the same string.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/orderList"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("status", "cancel")
                .putKeyCode("page", next_page)
                .AskHead("c_api/Order/orderList", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        // A body that Gson cannot map to Order is not caught here.
                        val bean = Gson().fromJson(content, Order::class.java)
                        if (bean.header.rspCode == 0) {
                            is_next = bean.body.is_next
                            // The server decides the next page; for example, a reply with
                            // next_page 3 makes the following load-more send page "3".
                            next_page = bean.body.next_page.toString()
                            bean.body.list.forEach {
                                // Each item is copied field by field into a new OrderList and
                                // appended, so pages pile up until something clears list.
                                list.add(Order.Body.OrderList(it.order_id, it.order_name, it.customer, it.customer_phone, it.service_address, it.status, it.end_date, it.trade_type, it.service_type, it.pricing, it.order_price, it.appoint_result, it.visit_date, it.visit_time_interval, it.quote_count, it.service_master, it.is_refund, it.is_can_refund, it.refund_id, it.refund_desc, it.status_desc, it.finish_date, it.order_type, it.is_business_order, it.chat_is_read, it.is_measure_img))
                            }
                            if (adapter == null) {
                                // Binding a row shows the price and the refund description, shows
                                // order_type only when order_type is not 0, and wires the two
                                // buttons to the delete and republish dialogs.
                                adapter = object : HomeBaseAdapter<Order.Body.OrderList>(list, App.context, R.layout.order_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Order.Body.OrderList, position: Int) {

                                        view_holder.setText(R.id.order_num, item.status_desc)
                                        view_holder.setText(R.id.order_money, item.order_price)
                                        view_holder.setText(R.id.order_num, "删除订单")
                                        if (item.order_type == 0)
                                        {
                                            view_holder.setStatus(R.id.order_type,View.GONE)
                                        }
                                        else
                                        {
                                            view_holder.setStatus(R.id.order_type,View.VISIBLE)
                                        }
                                        view_holder.setClickListener(R.id.order_num, View.OnClickListener {
                                            // Both button handlers act only when
                                            // clickutil.isFastDoubleClick() returns true.
                                            if(clickutil.isFastDoubleClick()) {
                                                // Code 0 selects delete in myDialog; 1 selects
                                                // republish.
                                                myDialog(0, item.order_id, "删除订单", "您确定要删除该订单吗？", "取消", "确定")
                                            }
                                        })
                                        view_holder.setbackcolor(R.id.order_cancel, R.drawable.issue_service)
                                        view_holder.setText(R.id.order_cancel, "重新发布")
                                        view_holder.setClickListener(R.id.order_cancel, View.OnClickListener {
                                            if(clickutil.isFastDoubleClick()) {
                                                myDialog(1, item.order_id, "重新发布", "您确定要重新发布该订单吗？", "取消", "确定")
                                            }
                                        })
                                        view_holder.setText(R.id.order_result,item.refund_desc)
                                        view_holder.setStatus(R.id.order_time,View.GONE)
                                        view_holder.setText(R.id.order_title, "订单：" + item.order_name)
                                        view_holder.setText(R.id.order_phone, item.customer + "-" + item.customer_phone)
                                        view_holder.setText(R.id.order_adress, item.service_address)
                                        view_holder.setText(R.id.order_status, item.status_desc)
                                    }

                                }
                                view_layout.find<ListView>(R.id.order_list).adapter = adapter
                            } else {
                                // Handing list back after the adapter exists keeps it pointing at
                                // the same accumulated data before redrawing.
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // order_down serves as the empty-state label: visible with zero
                            // orders, hidden otherwise.
                            if(list.isEmpty())
                            {
                                view_layout.find<TextView>(R.id.order_down).visibility=View.VISIBLE
                            }
                            else
                            {
                                view_layout.find<TextView>(R.id.order_down).visibility=View.GONE
                            }
                        }  else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                })
    }
    /**
     * i chooses the action on confirm: 0 deletes the order, any other value republishes it; s
     * through s3 are the dialog's title, message and two button labels.
     */
    fun myDialog(i: Int, order_id: Int, s: String, s1: String, s2: String, s3: String) {
        val dialog = ConfirmDialog(context, s, s1, s2, s3)
        dialog.show()
        dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
            override fun doConfirm() {
               if(i==0)
               {
                   CancelOrder(order_id)
               }
                else
               {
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
     * On success the list is rebuilt from page 1 and "number" is posted on the bus; on a non-zero
     * code the server message is shown.
     */
    private fun AgainOrder(order_id: Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/republishOrder"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .AskHead("c_api/Order/republishOrder", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            showToast("订单已发布~")
                            is_next = 0
                            next_page = "1"
                            list.clear()
                            getList()
                            EventBus.getDefault().post("number")
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                })
    }
    /**
     * Same reload-from-page-1 flow as AgainOrder, but no "number" event is posted after deletion.
     */
    private fun CancelOrder(order_id: Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/deleteOrder"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .AskHead("c_api/Order/deleteOrder", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            showToast("订单已删除~")
                            is_next = 0
                            next_page = "1"
                            list.clear()
                            getList()
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                })
    }

    override fun setListener()
    {
     // Pull-to-refresh clears the list and redraws the empty adapter before fetching page 1; the
     // spinner closes after 500 ms regardless of when the reply lands.
     view_layout.find<SmartRefreshLayout>(R.id.order_smart).setOnRefreshListener {
         next_page = "1"
         list.clear()
         adapter?.notifyDataSetChanged()
         getList()
         view_layout.find<SmartRefreshLayout>(R.id.order_smart).finishRefresh(500)
         view_layout.find<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(false)
     }
     // Load-more fetches next_page, then decides on is_next as it stood from the last completed
     // reply, since getList has not answered yet; 0 marks the list as having no more data.
     view_layout.find<SmartRefreshLayout>(R.id.order_smart).setOnLoadMoreListener {
         getList()
         if (is_next == 0) {
             view_layout.find<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
             view_layout.find<SmartRefreshLayout>(R.id.order_smart).setNoMoreData(true)
         } else {
             view_layout.find<SmartRefreshLayout>(R.id.order_smart).finishLoadMore(500)
         }
     }

        // Row clicks open details only when the double-click check passes and the network is
        // available; position indexes list directly.
        view_layout.find<ListView>(R.id.order_list).setOnItemClickListener { parent, view, position, id ->

            if(clickutil.isFastDoubleClick()) {
                if (!NetUtil.isNetworkAvailable(activity)) {
                    showToast("网络错误，请检查您的网络~")
                } else {
                    // service_type 0 opens ProductDetailsActivity, every other value
                    // HardDetailsActivity; both receive the order_id extra.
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
