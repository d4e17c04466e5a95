/*
 * Shows the detail of one trading record. The type extra chooses the detail endpoint, and the
 * record_id extra is sent as trade_id. On success, the type also decides which rows stay visible
 * and whether the count_in icon replaces the layout's own. The response fields are then written
 * into the text views, with pay_type mapped to one of three payment labels. Codes 401 and 1002
 * show the server message, and 1002 also opens the password login screen. Any other non-zero code
 * shows a generic busy message.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.CountDetail
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import org.jetbrains.anko.startActivity

/**
* 账单详情
* */
class CountDetailActivity:BaseActivity() {
    private var preferences: SharedPreferences?=null
    override fun getLayout(): Int {
        return R.layout.count_details
    }

    override fun init() {
        showActionBar("账单详情","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        preferences=getSharedPreferences("register", Context.MODE_PRIVATE)
        val access_token= preferences?.getString("access_token","")?: throw java.lang.NullPointerException()
        // A missing record_id extra reads as 0 and is still sent.
        val record_id=intent.getIntExtra("record_id",0)
        // A missing type extra reads as 0; types 0, 1, 3 and 4 each select their own endpoint
        // below.
        val type=intent.getIntExtra("type",0)
        var path=""
        when(type){
            0->{
                path="c_api/User/rechargeTradingRecordDetail"
            }
            1->{
                path="c_api/User/orderPayTradingRecordDetail"
            }
            3->{
                path="c_api/User/refundTradingRecordDetail"
            }
            4->{
                path="c_api/User/compensateTradingRecordDetail"
            }
        }
        getMessage(path,access_token,record_id,type)

    }
    private fun getMessage(path: String, access_token: String?, record_id: Int, type: Int) {
        // The same path names the endpoint in AskHead and feeds the sec header through
        // HttpUtil.setMD5, so the two always belong to the same request.
        HttpUtil.putHead("sec",HttpUtil.setMD5(path))
                .putKeyCode("access_token",access_token)
                .putKeyCode("trade_id",record_id.toString())
                .AskHead(path, object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean=Gson().fromJson(content, CountDetail::class.java)
                        if(bean.header.rspCode==0){
                            // Type 1 keeps every row and the layout's own icon; every other type
                            // switches to count_in.
                            if (type!=1){
                                findViewById<ImageView>(R.id.count_detail_icon).setImageResource(R.mipmap.count_in)
                                // Type 3 hides the master and payment rows but keeps kind and
                                // order number; every other non-1 type hides kind, master and
                                // order number, keeping the payment row.
                                when(type){
                                    3->{//退款
                                        findViewById<LinearLayout>(R.id.count_detail_masterlin).visibility=View.GONE
                                        findViewById<LinearLayout>(R.id.count_detail_paylin).visibility=View.GONE
                                    }
                                    else->{
                                        findViewById<LinearLayout>(R.id.count_detail_kindlin).visibility=View.GONE
                                        findViewById<LinearLayout>(R.id.count_detail_masterlin).visibility=View.GONE
                                        findViewById<LinearLayout>(R.id.count_detail_nolin).visibility=View.GONE
                                    }
                                }
                            }
                            // trade_type fills both the title and the type row.
                            findViewById<TextView>(R.id.count_detail_name).text=bean.body.trade_type
                            // The currency character is appended to amount, so "12.50" shows as
                            // "12.50元".
                            findViewById<TextView>(R.id.count_detail_price).text=bean.body.amount+"元"
                            findViewById<TextView>(R.id.count_detail_type).text=bean.body.trade_type
                            findViewById<TextView>(R.id.count_detail_kind).text=bean.body.order_name
                            // Rows hidden above are still filled, so their text is set whatever
                            // the type.
                            findViewById<TextView>(R.id.count_detail_master).text=bean.body.master
                            findViewById<TextView>(R.id.count_detail_time).text=bean.body.create_date
                            findViewById<TextView>(R.id.count_detail_no).text=bean.body.order_no
                            findViewById<TextView>(R.id.count_detail_serial).text=bean.body.serial_no
                            // Only "wallet" and "alipay" are matched exactly; any other value,
                            // including null, falls through to the WeChat label.
                            if(bean.body.pay_type=="wallet"){
                                findViewById<TextView>(R.id.count_detail_pay).text="微活钱包"
                            }else if(bean.body.pay_type=="alipay"){
                                findViewById<TextView>(R.id.count_detail_pay).text="支付宝"
                            }else{
                                findViewById<TextView>(R.id.count_detail_pay).text="微信"
                            }
                        }else if(bean.header.rspCode==401){
                            showToast(bean.header.rspMsg)
                        }else if(bean.header.rspCode==1002){
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                })

    }
    /**
     * No listeners are registered; the screen only displays the record.
     */
    override fun setListener() {

    }

}
