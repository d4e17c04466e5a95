/*
 * Shows the logged-in user's orders of type inserviceOrders as a paged list, with every row tagged
 * 服务中 in gray. init reads the user id from the "register" preferences, computes the signed header
 * value, resets paging and calls post. post fetches one page, appends it to list, then creates or
 * refreshes the adapter and re-registers the click and scroll-to-bottom listeners. Whether another
 * page exists is decided by the server's isNext flag. Returning from ServiceActivity under request
 * code 3 always reloads from page 1.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder
import org.jetbrains.anko.support.v4.startActivityForResult
import com.jalrilor.jalrilor.mian.ServiceActivity

class Service_Fragment : BaseFragment() {

    /**
     * Shown during a request and hidden in both callbacks.
     */
    private var dialog: CustomDialog? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Page number sent as pageIndex. It is reset to 1 by init and by onActivityResult, and
     * otherwise copied from the last response's body.pageIndex.
     */
    private var index =1
    /**
     * Value of the "sec" header, set only in init, so init must precede any post.
     */
    private var md5 = ""
    private var is_break = true
    private var userId = ""
    private var adapter: HomeBaseAdapter<Hirees>? = null
    /**
     * Holds every page loaded since the last clear. The adapter and the click handler share it, so
     * a row position indexes straight into it.
     */
    var list = ArrayList<Hirees>()

    override fun getLayout(): Int {
        return R.layout.hire_fragment
    }

    override fun init() {
        dialog = CustomDialog(context!!, R.style.CustomDialog)
        preferences = this@Service_Fragment.context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        userId = preferences?.getString("userId","").toString()
        val secret = "YOUR_APP_SECRET"
        var url = "https://api.orders.example/Customer/Corder/"
        val key="orderList"
        // request signature: MD5 of app secret + endpoint URL
        md5 =  MD5Util.encrypt(secret+url+key)
        // Resetting both list and index makes init start from page 1 instead of appending to stale
        // rows.
        list.clear()
        index = 1
        post()
    }

    fun post() {
        // A missing login flag reads as false, so a user who never logged in gets the notice and
        // no request is sent.
        if (preferences?.getBoolean("login",false ) == false) {
            view_layout?.findViewById<TextView>(R.id.order_down)?.text = "您还没有登陆，暂无订单~~"
            showToast("您还没有登陆")
        } else {
            dialog?.show()
            // Same endpoint and signature as the other order tabs; only orderType selects
            // in-service orders.
            HttpUtil.setBase_Url("https://api.orders.example/Customer/Corder/")
                    .putHead("sec", md5)
                    .putKeyCode("userId",userId.toString())
                    .putKeyCode("orderType","inserviceOrders")
                    .putKeyCode("pageIndex",index.toString())
                    .AskHead("orderList",object : HttpUtil.OnDataListener{
                        override fun Error(e: String?) {
                            dialog?.hide()
                            this@Service_Fragment.showToast("服务器繁忙，稍后再试")
                        }

                        override fun Success(content: String?) {
                            dialog?.hide()
                            val str: All =Gson().fromJson<All>(content, All::class.java)
                            // Success is judged by a header code of 0; any other code leaves list
                            // and the screen unchanged.
                            if (str.header.rspCode == 0){
                                for (i in str.body.orderList){
                                    val order1 =i.orderid
                                    val light = i.ordername
                                    // Labels are added here, so the adapter only copies finished
                                    // strings into views.
                                    val money:String ="订单编号："+i.orderno
                                    val timer:String = "发布时间："+i.ordertime
                                    val pay:String = "共获得"+i.orderquote+"个报价"
                                    val order10 = i.price
                                    val state:String ="服务中"
                                    list.add(Hirees(order1,light,money,timer,pay,order10,state))
                                }
                                // Counts the accumulated list, so only a total below five, such as
                                // a first page of 3, flips the flag.
                                if (list.size < 5)
                                {
                                    is_break = false
                                }
                                // The adapter wraps list itself, so later pages are shown by
                                // setList plus notifyDataSetChanged rather than a new adapter.
                                if (adapter == null )  {
                                    adapter = object : HomeBaseAdapter<Hirees>(list, context, R.layout.hire_item) {
                                        override fun initialise(view_holder: ViewHolder, item: Hirees, position: Int) {
                                            view_holder?.setText(R.id.hire_light, item.light)
                                            view_holder?.setText(R.id.hire_money, item.money)
                                            view_holder?.setText(R.id.hire_timer, item.timer)
                                            view_holder?.setText(R.id.hire_pay, item.pay)
                                            view_holder?.setText(R.id.hire_order1, item.order1)
                                            view_holder?.setText(R.id.hire_state, item.state)
                                            // Gives the status label a gray color and background
                                            // value 0 on every bind, so recycled rows never keep
                                            // other styling.
                                            view_holder.settextcolor(R.id.hire_state,R.color.case_gray)
                                            view_holder.setbackcolor(R.id.hire_state,0)
                                        }
                                    }
                                    view_layout?.findViewById<ListView>(R.id.hire_list)?.adapter = adapter
                                }else{
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }

                                // Replaced on each successful page. The position indexes list, and
                                // request code 3 is what onActivityResult matches.
                                view_layout?.findViewById<ListView>(R.id.hire_list)?.setOnItemClickListener(object : AdapterView.OnItemClickListener{
                                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                        var see = list.get(position).orderid
                                        startActivityForResult<ServiceActivity>(3,"service_orderid" to see)
                                    }
                                })

                                // Uses the isNext flag from the captured response: 0 means the
                                // last page is loaded; any other value fetches the server-given
                                // page index.
                                val scroll:OnScrollBottom = object : OnScrollBottom {
                                    override fun scroll() {
                                        if (str.body.isNext == 0) {
                                            showToast("没有更多订单呦~~")
                                        } else {
                                            index = str.body.pageIndex
                                            post()
                                        }
                                    }
                                }

                                view_layout?.findViewById<ListView>(R.id.hire_list)?.setOnScrollBottomListener(scroll)
                            }
                        }
                    })
        }
    }

    override fun setListener() {

    }

    /**
     * Request code 3 reloads from page 1 whatever the result code, so changes made on the detail
     * screen always show.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            3 ->{
                list.clear()
                index = 1
                post()
            }
        }
    }

}
