/*
 * Shows a signed-in user's trade statistics for one month as a list. On start, init labels the
 * screen with the current month in yyyy-MM form and calls post for that month. Picking another
 * month through the date dialog runs the same path. post checks the stored login flag, then sends
 * a request signed with an MD5 header that carries the userId and month. It maps the parsed
 * reply's list into deal_item rows for a single adapter that is kept between requests. init must
 * run first, because it sets the preferences and the progress dialog that post uses.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.Window
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.deal
import com.jalrilor.jalrilor.Bean.deal_item
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.DateDialog
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.me_deal_activity.*
import org.jetbrains.anko.startActivity

class MeDealActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.me_deal_activity
    }

    /**
     * Progress dialog, shown before each request and hidden in both the success and error
     * callbacks; created in init.
     */
    var dialog: CustomDialog? = null

    /**
     * Holds the "register" preferences, which give post the "login" flag and the "userId"; set in
     * init.
     */
    private var preferences: SharedPreferences? = null
    override fun init() {
        showActionBar("账单", "")
        StatusBarUtils.setWindowStatusBarColor(this@MeDealActivity, R.color.home_style)
        //用于获取登录信息
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)

        dialog = CustomDialog(this, R.style.CustomDialog)

        // The month string goes straight into the request's dateTime key, so this pattern sets the
        // format the server receives, for example a month of June gives "…-06".
        val simpleDateFormat = SimpleDateFormat("yyyy-MM")
        // 获取当前的日期
        var date = Date()
        //按指定格式格式化
        var current_date = simpleDateFormat.format(date)
        //显示当前日期
        me_deal_timer.text = current_date


        post(current_date)
    }

    // 请求签名所用的原文，经 MD5 后作为 "sec" 头发送
    val hash = "APP_SECRET_PLACEHOLDERhttps://api.tradehub.example/Customer/Cusers/userTradeStatistic"


    /**
     * Fetches one month's records and shows them in deal_list, or shows a message when the user is
     * logged out or the reply is an error.
     */
    private fun post(current_date: String) {
        // The request is blocked only when preferences exist and their "login" flag is false, and
        // a missing flag counts as logged out.
        if (preferences != null && !preferences!!.getBoolean("login", false)) {
            //未登录的
            deal_text.text = "未获取账单~~"
            showToast("您还没有登陆，请先登陆")
        } else {
            var userId = preferences?.getString("userId", "").toString()
            var dateTime = current_date
            // The signed text is fixed, so every request carries the same "sec" value whatever the
            // userId or month.
            var md5 = MD5Util.encrypt(hash)
            dialog?.show()
            HttpUtil.setBase_Url("https://api.tradehub.example/Customer/Cusers/")
                .putHead("sec", md5)
                .putKeyCode("userId", userId)
                .putKeyCode("dateTime", dateTime)
                .AskHead("userTradeStatistic", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        dialog?.hide()
                        var deal = Gson().fromJson(content, deal::class.java)
                        // rspCode 0 fills the list, 401 only shows the server's message, 1002 also
                        // clears LoginUtil.login and opens LoginActivity, and any other code gets
                        // a generic busy message.
                        if (deal.header.rspCode == 0) {
                            var deal_lists = deal.body.list
                            var deal_item_list = ArrayList<deal_item>()
                            deal_lists.forEach { item ->
                                deal_item_list.add(deal_item(item.price, item.headImg, item.masterName, item.createTime, item.orderName))
                            }
                            // The adapter is built and attached to deal_list only on the first
                            // successful reply. Later months swap its data and notify it, so the
                            // ListView keeps the same adapter.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<deal_item>(deal_item_list, this@MeDealActivity, R.layout.deal_item) {
                                    // Binds one row, and the image falls back to show_icon when
                                    // the head image can't be loaded.
                                    override fun initialise(view_holder: ViewHolder, item: deal_item, position: Int) {
                                        view_holder.setText(R.id.deal_name, item.masterName)
                                        view_holder.setText(R.id.deal_kind, item.orderName)
                                        view_holder.setText(R.id.deal_time, item.createTime)
                                        view_holder.setText(R.id.deal_money, item.price)
                                        view_holder.Glideimage(R.id.imageView, item.headImg, R.mipmap.show_icon)
                                    }

                                }
                                deal_list.adapter = adapter
                            } else {
                                adapter?.setList(deal_item_list)
                                adapter?.notifyDataSetChanged()
                            }
                        } else if (deal.header.rspCode == 401) {
                            showToast(deal.header.rspMsg)
                        } else if (deal.header.rspCode == 1002) {
                            showToast(deal.header.rspMsg)
                            LoginUtil.login = false
                            startActivity<LoginActivity>()
                        } else {
                            showToast("服务器繁忙，请稍后再试")
                        }
                    }

                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("网络繁忙，请稍后再试")
                    }

                })
        }
    }

    /**
     * Shared across requests so that re-queries refresh the existing list instead of creating a
     * new adapter.
     */
    var adapter: HomeBaseAdapter<deal_item>? = null


    override fun setListener() {
        //日期选择
        me_deal_data.setOnClickListener { show() }
    }

    private fun show() {
        // The callback writes the chosen month into me_deal_timer and calls post again, which
        // replaces the list contents on success.
        val instance = DateDialog(this@MeDealActivity, "获取当前时间日期", 4, object : DateDialog.InterfaceDateDialog {
            override fun getTime(time: String) {
                me_deal_timer.text = time
                post(time)
            }
        })
        instance.requestWindowFeature(Window.FEATURE_NO_TITLE)
        instance.show()
    }
}
