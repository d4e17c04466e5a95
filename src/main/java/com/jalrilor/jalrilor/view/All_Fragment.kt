/*
 * Shows the signed-in user's orders of every type in a paged ListView. init reads the stored user
 * id from the "register" preferences, builds the MD5 "sec" header value, resets paging and calls
 * getList_2. getList_2 checks the login flag and then requests one page. On success it turns each
 * order into a Hirees row labelled by its numeric status, appends the row to the shared list, and
 * either creates the adapter or refreshes it. Scrolling to the bottom requests the page index the
 * server returned, and tapping a row opens a screen chosen by that row's label.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.All
import com.jalrilor.jalrilor.Bean.Hirees
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.mian.EvaluateActivity
import com.jalrilor.jalrilor.mian.FinishActivity
import com.jalrilor.jalrilor.mian.OfferActivity
import com.jalrilor.jalrilor.mian.RefundActivity
import com.jalrilor.jalrilor.mian.SeeActivity
import com.jalrilor.jalrilor.mian.ServiceActivity
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder

import org.jetbrains.anko.support.v4.startActivity

@Suppress("DEPRECATION")
class All_Fragment : BaseFragment() {
    /**
     * Shown when a request starts and hidden in both the Success and Error callbacks.
     */
    var dialog: CustomDialog? = null
    private var preferences: SharedPreferences? = null
    private var userId: String? = null
    /**
     * Computed once in init and sent as the "sec" header on every page request.
     */
    private var md5 = ""
    /**
     * Rows from every loaded page pile up here. The adapter and the click handler share this list,
     * so a ListView position indexes straight into it.
     */
    val list = ArrayList<Hirees>()
    /**
     * The page to request: init sets it to 1, and the scroll handler overwrites it with the
     * server's pageIndex.
     */
    var index = 1
    var adapter: HomeBaseAdapter<Hirees>? = null
    /**
     * The most recent parsed response; the scroll handler reads isNext and pageIndex from it.
     */
    var str: All? = null

    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    override fun init() {
        // The non-null assertions require the fragment to be attached when init runs.
        dialog = CustomDialog(context!!, R.style.CustomDialog)
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        userId = preferences?.getString("userId", "")
        // The hash covers the key joined with the same list endpoint that getList_2 calls, so the
        // header and the request URL must stay in step.
        val sec = MD5Util.encrypt("YOUR_API_KEY" + "https://api.orders.example/Customer/Corder/orderList")
        md5 = sec
        // Clearing the list and resetting the page makes a repeated init start again at page 1
        // instead of appending.
        list.clear()
        index = 1

        /**
         * 获取全部订单数据
         */
        getList_2()
    }

    override fun setListener() {
    }

    fun getList_2() {
        // If preferences is null, `null == false` is false, so the request branch runs.
        if (preferences?.getBoolean("login", false) == false) {
            view_layout?.findViewById<TextView>(R.id.order_down)?.text = "您还没有登陆，暂无订单~~"
            showToast("您还没有登陆")
        } else {
            dialog?.show()
            HttpUtil.setBase_Url("https://api.orders.example/Customer/Corder/").putHead("sec", md5)
                    .putKeyCode("userId", userId.toString())
                    .putKeyCode("orderType", "all")
                    .putKeyCode("pageIndex", index.toString())
                    .AskHead("orderList", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            dialog?.hide()
                            str = Gson().fromJson(content, All::class.java)
                            // Only rspCode 0 fills the list; any other code just leaves the dialog
                            // hidden.
                            if (str?.header?.rspCode == 0) {
                                // Declared outside the loop, so a status that matches no branch
                                // keeps the previous row's label, or "" for the first row.
                                var order = ""
                                str?.body?.orderList?.forEach { it ->
                                    if (it.status == 0) {
                                        order = "去雇佣"
                                    } else if (it.status == 1 || it.status == 2 || it.status == 3) {
                                        order = "服务中"
                                    } else if (it.status == 4) {
                                        order = "待验收"
                                    } else if (it.status == 5) {
                                        order = "待评价"
                                    } else if (it.status == 6) {
                                        order = "已完成"
                                    } else if (it.status == 7) {
                                        order = "已关闭"
                                    } else if (it.status == 99) {
                                        order = "订单已取消"
                                    } else if (it.status == 10) {
                                        order = "退款申请中"
                                    } else if (it.status == 11) {
                                        order = "退款成功"
                                    } else if (it.status == 12) {
                                        order = "拒绝退款"
                                    }
                                    // Display text is prefixed here. For example, orderquote 3
                                    // becomes "共获得3个报价".
                                    list.add(Hirees(it.orderid, it.ordername, "订单编号：" + it.orderno, "发布时间：" + it.ordertime, "共获得" + it.orderquote + "个报价", it.price, order))
                                }

                                // The adapter is built only on the first successful page; later
                                // pages reuse it over the same list.
                                if (adapter == null) {
                                    // If the fragment is detached, this returns from Success
                                    // before any view binding.
                                    val ctx = context ?: return
                                    adapter = object : HomeBaseAdapter<Hirees>(list, ctx, R.layout.hire_item) {
                                        override fun initialise(view_holder: ViewHolder, item: Hirees, position: Int) {
                                            view_holder.setText(R.id.hire_light, item.light)
                                                    .setText(R.id.hire_money, item.money)
                                                    .setText(R.id.hire_timer, item.timer)
                                                    .setText(R.id.hire_pay, item.pay)
                                                    .setText(R.id.hire_order1, item.order1)
                                                    .setText(R.id.hire_state, item.state)
                                            // Rows whose label is outside this excluded set, such
                                            // as the hire, awaiting-acceptance and awaiting-review
                                            // labels or an empty label, get orange text on the
                                            // door_true background. All others get gray text and
                                            // background 0.
                                            if (item.state != "服务中" && item.state != "退款申请中"
                                                    && item.state != "订单已取消" && item.state != "已完成"
                                                    && item.state != "已关闭" && item.state != "退款成功"
                                                    && item.state != "拒绝退款") {
                                                view_holder.settextcolor(R.id.hire_state, Color.parseColor("#fe650e"))
                                                        .setbackcolor(R.id.hire_state, R.drawable.door_true)
                                            } else {
                                                view_holder.settextcolor(R.id.hire_state, R.color.case_gray)
                                                        .setbackcolor(R.id.hire_state, 0)
                                            }
                                        }
                                    }
                                    view_layout?.findViewById<ListView>(R.id.hire_list)?.adapter = adapter
                                } else {
                                    // The list passed here is the one the adapter already holds,
                                    // so notifyDataSetChanged is what shows the new rows.
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }

                                // Registered again after every page. When isNext is 0 it only
                                // shows a toast. Otherwise the returned pageIndex becomes the next
                                // request's index: a reply with pageIndex 2 makes the next call
                                // send pageIndex=2.
                                view_layout?.findViewById<ListView>(R.id.hire_list)?.setOnScrollBottomListener(object : OnScrollBottom {
                                    override fun scroll() {
                                        if (str?.body?.isNext == 0) {
                                            showToast("没有更多订单呦~~")
                                        } else {
                                            index = str?.body?.pageIndex!!
                                            getList_2()
                                        }
                                    }

                                })

                                view_layout?.findViewById<ListView>(R.id.hire_list)?.onItemClickListener =
                                        object : AdapterView.OnItemClickListener {
                                            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                                // Routing goes by the label text, so these strings
                                                // must match the ones set in the status loop.
                                                // FinishActivity gets allfinsh "0", "1" or "2" for
                                                // completed, closed or cancelled. RefundActivity
                                                // gets Refund "0", "1" or "2" for requested,
                                                // succeeded or refused. A label with no match does
                                                // nothing.
                                                when (list[position].state) {
                                                    "去雇佣" -> startActivity<OfferActivity>(Pair("alloffer", "0"),
                                                            Pair("orderid", list[position].orderid))
                                                    "服务中" -> startActivity<ServiceActivity>(Pair("allservice", "0"),
                                                            Pair("orderid", list[position].orderid))
                                                    "待验收" -> startActivity<SeeActivity>(Pair("allsee", "0"),
                                                            Pair("orderid", list[position].orderid))
                                                    "待评价" -> startActivity<EvaluateActivity>(Pair("allevalu", "0"),
                                                            Pair("orderid", list[position].orderid))
                                                    "已完成" -> startActivity<FinishActivity>(Pair("allfinsh", "0"),
                                                            Pair("orderid", list[position].orderid))
                                                    "已关闭" -> startActivity<FinishActivity>(Pair("allfinsh", "1"),
                                                            Pair("orderid", list[position].orderid))
                                                    "订单已取消" -> startActivity<FinishActivity>(Pair("allfinsh", "2"),
                                                            Pair("orderid", list[position].orderid))
                                                    "退款申请中" -> startActivity<RefundActivity>(Pair("Refund", "0"),
                                                            Pair("orderid", list[position].orderid))
                                                    "退款成功" -> startActivity<RefundActivity>(Pair("Refund", "1"),
                                                            Pair("orderid", list[position].orderid))
                                                    "拒绝退款" -> startActivity<RefundActivity>(Pair("Refund", "2"),
                                                            Pair("orderid", list[position].orderid))
                                                }
                                            }
                                        }
                            }
                        }

                        // On failure the list and adapter are left as they were; only the dialog
                        // and a toast react.
                        override fun Error(e: String?) {
                            dialog?.hide()
                            showToast("服务器繁忙，请稍后再试~~")
                        }
                    })
        }
    }
}
