/*
 * Loads the user's statistics once, when the screen opens, and displays them. init reads the
 * access token from the "register" preferences and calls getMessage, which posts to the statistics
 * endpoint with an MD5 sec header. On rspCode 0 it copies the order, quote and pay counts for day,
 * week and month into nine text views. Codes 401 and 1002 show the server's message, and 1002 also
 * opens LoginPassActivity; any other code, or a network error, only shows a toast.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Statistics
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.statistics_activity.*
import org.jetbrains.anko.startActivity

class MeStatisticsActivity:BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.statistics_activity
    }
    private var preferences: SharedPreferences?= null
    private var access_token=""
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("统计信息","")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // toString converts the nullable String? from getString into the non-null type of the
        // field.
        access_token=preferences?.getString("access_token","").toString()
        getMessage()
    }
    private fun getMessage(){
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/statistics"))
                .putKeyCode("access_token",access_token)
                .AskHead("c_api/User/statistics",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {

                        // Gson maps the whole response onto Statistics, and the branches below
                        // read header.rspCode before touching body.
                        val bean=Gson().fromJson(content,Statistics::class.java)
                        // Each count goes through toString before display. Nothing is written to
                        // the views unless rspCode is 0, so on any failure they keep whatever text
                        // the layout gives them.
                        if (bean.header.rspCode==0){
                            day_orderCount.text=bean.body.day.orderCount.toString()
                            day_quoteCount.text=bean.body.day.quoteCount.toString()
                            day_payCount.text=bean.body.day.payCount.toString()
                            week_orderCount.text=bean.body.week.orderCount.toString()
                            week_quoteCount.text=bean.body.week.quoteCount.toString()
                            week_payCount.text=bean.body.week.payCount.toString()
                            month_orderCount.text=bean.body.month.orderCount.toString()
                            month_quoteCount.text=bean.body.month.quoteCount.toString()
                            month_payCount.text=bean.body.month.payCount.toString()
                        }else if(bean.header.rspCode==401){
                            showToast(bean.header.rspMsg)
                        }else if(bean.header.rspCode==1002){
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        }else{
                            showToast("服务器繁忙，请稍后再试")
                        }

                    }

                    // A network failure only shows a toast and makes no retry; the screen asks for
                    // data only once, from init.
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                })

    }
    /**
     * Left empty because this screen registers no listeners.
     */
    override fun setListener() {

    }
}
