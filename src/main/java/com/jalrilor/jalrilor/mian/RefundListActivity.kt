/*
 * Lists the user's refund requests one page at a time and opens RefundDetailsActivity for a tapped
 * row. Every onResume clears the rows and reloads from page 1, so a refund cancelled on the detail
 * screen is no longer listed as pending on return. Each page request carries a sequence number; a
 * response that is no longer the latest is dropped before it touches loading or the list. The
 * loading and is_next flags decide whether scrolling to the bottom fetches the next page.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.RefundList
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.util.setOnScrollBottomListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.refund_list.*
import org.jetbrains.anko.startActivity

class RefundListActivity : BaseActivity() {

    private var preferences: SharedPreferences? = null
    /**
     * This is the list the adapter was given, so the row click can index into it by position.
     */
    val list = ArrayList<RefundList.Body.MyList>()
    var adapter: HomeBaseAdapter<RefundList.Body.MyList>? = null
    /**
     * Reset to "1" on each onResume and replaced by the server's next_page after every current
     * success.
     */
    var next_page = "1"
    private lateinit var clickutil: ClickUtils    //重复点击
    /**
     * Nonzero means the server has another page.
     */
    var is_next = 0
    /**
     * True from the start of a request until its response, if still current, arrives.
     */
    private var loading = false
    private var request_seq = 0

    override fun getLayout(): Int {
        return R.layout.refund_list
    }


    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("退款管理", "")
        clickutil = ClickUtils()
    }

    /**
     * Page 1 is reloaded here rather than in init, so the list is rebuilt every time the screen
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        list.clear()
        // Clearing and notifying before the request keeps old rows from showing while page 1
        // loads.
        adapter?.notifyDataSetChanged()
        next_page = "1"
        getMessage()
    }

    private fun getMessage() {
        // For example, if page 2 goes out as seq 3 and the user leaves and returns, onResume sends
        // page 1 as seq 4. When seq 3 answers, 3 != 4, so its rows are not appended to the cleared
        // list.
        val seq = ++request_seq
        loading = true
        val access_token = preferences?.getString("access_token", "")
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/refundOrderList"))
                .putKeyCode("access_token", access_token.toString())
                .putKeyCode("page", next_page)
                .AskHead("c_api/Order/refundOrderList",
                        object : HttpUtil.OnDataListener {
                            override fun Error(e: String?) {
                                if (seq != request_seq) return
                                loading = false
                                showToast("网络错误,请检查网络设置~");
                            }

                            override fun Success(content: String?) {
                                if (seq != request_seq) return
                                loading = false
                                val bean = Gson().fromJson(content, RefundList::class.java)
                                if (bean.header.rspCode == 0) {
                                    is_next = bean.body.is_next
                                    next_page = bean.body.next_page.toString()
                                    // Rows are appended, so pages accumulate; each server item is
                                    // copied into a new MyList.
                                    bean.body.list.forEach {
                                        list.add(RefundList.Body.MyList(it.refund_type, it.order_id, it.refund_id,
                                                it.status, it.refund_price, it.create_date, it.order_name, it.customer, it.customer_phone))
                                    }
                                    // The adapter is built on the first successful response only;
                                    // later responses hand it the list and refresh it.
                                    if (adapter == null) {
                                        adapter = object : HomeBaseAdapter<RefundList.Body.MyList>(list, this@RefundListActivity, R.layout.order_item) {
                                            override fun initialise(view_holder: ViewHolder, item: RefundList.Body.MyList, position: Int) {
                                                // Status 0 to 3 have their own labels; any other
                                                // value shows the cancelled label.
                                                if (item.status == 0) {
                                                    view_holder.setText(R.id.order_status, "待处理")
                                                } else if (item.status == 1) {
                                                    view_holder.setText(R.id.order_status, "退款成功")
                                                }else if (item.status == 2) {
                                                    view_holder.setText(R.id.order_status, "退款失败")
                                                }else if (item.status == 3) {
                                                    view_holder.setText(R.id.order_status, "仲裁申请中")
                                                } else {
                                                    view_holder.setText(R.id.order_status, "取消申请")
                                                }
                                                if (item.refund_type == 0) {
                                                    // For example, refund_price "50" with refund_type 0
                                                    // reads "申请金额：50元(部分退款)".
                                                    view_holder.setText(R.id.order_title, "申请金额：" + item.refund_price+"元(部分退款)")
                                                } else {
                                                    view_holder.setText(R.id.order_title, "申请金额：" + item.refund_price+"元(全额退款)")
                                                }
                                                view_holder.setText(R.id.order_phone, "客户信息：" + item.customer + " " + item.customer_phone)
                                                view_holder.setText(R.id.order_adress, "订单信息：" + item.order_name)
                                                // Each row hides order_down_lin.
                                                view_holder.setStatus(R.id.order_down_lin, View.GONE)
                                                view_holder.setText(R.id.order_time, "申请时间" + item.create_date)
                                            }

                                        }
                                        refund_list.adapter = adapter
                                    } else {
                                        adapter?.setList(list)
                                        adapter?.notifyDataSetChanged()
                                    }
                                    // refund_down shows in place of the list while it has no rows.
                                    refund_list.emptyView = refund_down
                                } else if (bean.header.rspCode == 401) {
                                    showToast(bean.header.rspMsg)
                                }else if (bean.header.rspCode == 1002) {
                                    showToast(bean.header.rspMsg)
                                    startActivity<LoginPassActivity>()
                                } else {
                                    showToast("服务器繁忙，请稍后再试~")
                                }

                            }
                        })
    }


    override fun setListener() {
        // The tapped row's refund_id is passed to the detail screen, which happens only when
        // isFastDoubleClick returns true.
        refund_list.setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()) {
                startActivity<RefundDetailsActivity>("refund_id" to list[position].refund_id)
            }
        }
        refund_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // A bottom scroll loads only when another page exists and no request is in
                // flight.
                if (is_next != 0 && !loading)
                    getMessage()
            }
        })
    }
}
