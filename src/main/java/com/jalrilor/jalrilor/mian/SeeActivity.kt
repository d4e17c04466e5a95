/*
 * Shows one order's details and lets the user accept the order. The activity implements
 * Round_OrderInfo: it supplies the signature, user id and order id through getMd5, getUserId_2 and
 * getOrderId, and it receives the Hire result in Success or Error. OrderInfo_Module is built with
 * this activity in both roles and started by getInfo_2 in init. Success fills the views and wires
 * the buttons that need the fetched order. Accepting goes through a confirm dialog and then posts
 * confirmOrder; on success the activity returns result code 1 and finishes.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.Html
import android.view.View

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Code
import com.jalrilor.jalrilor.Bean.Hire
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.module.OrderInfo_Module
import com.jalrilor.jalrilor.module.Round_OrderInfo
import com.jalrilor.jalrilor.util.GlideCircleTransform
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.ShowDialogUtil
import com.jalrilor.jalrilor.widget.CustomDialog

import kotlinx.android.synthetic.main.see_activity.*
import org.jetbrains.anko.startActivity

class SeeActivity : BaseActivity(), Round_OrderInfo {
    /**
     * Built on first access, which happens in init.
     */
    private val info by lazy { OrderInfo_Module(this,this) }
    /**
     * Progress dialog shown while confirmOrder is in flight and hidden in both of its callbacks.
     */
    private var dialog:CustomDialog?=null
    /**
     * Order id that Cancel sends. init sets it from the intent or from preferences, and it stays 0
     * if neither holds one.
     */
    private var orderId=0
    private lateinit var preferences:SharedPreferences
    private var userId=""
    private var str:Hire ?=null
    /**
     * Compared with the "allsee" extra to choose where the order id comes from, and passed to
     * ConfirmActivity as its "key" extra.
     */
    private val key="0"
    override fun getMd5(): String {
        // request signature: MD5 of the secret key followed by the endpoint URL
        val encrypt = MD5Util.encrypt("YOUR_SEC_KEYhttps://api.orderhub.example/Customer/Corder/orderInfo")
        return encrypt
    }

    override fun getUserId_2(): String {
        // Gives an empty string when no userId was saved.
        return preferences?.getString("userId", "") ?: ""
    }

    /**
     * With the extra allsee="0", the id comes from the "orderid" extra. Otherwise, key="1" picks
     * "order" and any other value picks "see_orderid". A missing int extra yields "0".
     */
    override fun getOrderId(): String {
        if (key==intent.getStringExtra("allsee")){
            return intent?.getIntExtra("orderid",0).toString()
        }else{
            if (intent.getStringExtra("key")=="1"){
                return intent?.getIntExtra("order",0).toString()
            }else{
                return intent?.getIntExtra("see_orderid",0).toString()
            }
        }

    }

    override fun Error(result: String) {

    }

    /**
     * Views and click handlers are set only when rspCode is 0. Until a successful reply arrives,
     * the phone, fare, item and linear rows have no click action.
     */
    override fun Success(str: Hire) {
        if (str.header.rspCode==0){
            offer_state_text.text=str.body.orderinfo.orderDesc
            offer_order_text.text=str.body.orderinfo.orderNo
            offer_money_text.text=str.body.orderinfo.orderPrice
            offer_timer_text.text=str.body.orderinfo.orderCreateTime
            offer_kind_text.text=str.body.orderinfo.orderService
            offer_expect_text.text=str.body.orderinfo.orderEstimate
            offer_service_timer.text=str.body.orderinfo.orderServiceTime
            offer_address_text.text=str.body.orderinfo.orderAddress
            // Html.fromHtml renders the count in red inside the sentence; a count of 2 shows a red
            // 2 between the surrounding text.
            offer_count.text=Html.fromHtml("订单有<font color='#ff0000'>" + str.body.orderinfo.orderRaisePriceCount + "</font>条加价记录")
            offer_message_text.text=str.body.orderinfo.orderDemandContent
            Glide.with(this).load(str.body.servicemaster.masterHeadImg)
                .placeholder(R.mipmap.worker_photo)
                .error(R.mipmap.worker_photo)
                .transform(GlideCircleTransform(this)).into(service_image)
            offer_name.text=str.body.servicemaster.masterName
            see_time1.text=str.body.orderProgress.startTime
            see_time2.text=str.body.orderProgress.visitTime
            see_time3.text=str.body.orderProgress.endTime
            // orderServiceCode goes through toString, so it need not be a String in Hire.
            offer_code.text=str.body.orderinfo.orderServiceCode.toString()
            see_count.text=Html.fromHtml("服务次数<font color='#ff0000'>" + str.body.servicemaster.masterServiceCount + "</font>次")
            see_Fraction.text=str.body.servicemaster.masterScore
            see_phone.setOnClickListener {
                showDialog(str.body.servicemaster.masterPhone)
            }
            offer_fare.setOnClickListener {
                startActivity<FareActivity>("orderid" to str.body.orderinfo.orderId)
            }
            see_item.setOnClickListener {
                // quotemaster[0] is read at tap time, so this relies on the reply holding at least
                // one quoting master.
                startActivity<DetailsActivity>("order" to "3", "follow_masterId" to str.body.quotemaster[0].masterId)
            }
            offer_linear.setOnClickListener { startActivity<ConfirmActivity>("key" to key,"orderId" to str.body.orderinfo.orderId) }
        }else if (str.header.rspCode==401){
            showToast(str.header.rspMsg)
        }else if (str.header.rspCode==1002){
            showToast(str.header.rspMsg)
            LoginUtil.login = false
            startActivity<LoginActivity>()
        }else{
            showToast("服务器繁忙，请稍后再试")
        }
    }


    override fun getLayout(): Int {
        return R.layout.see_activity
    }

    override fun init() {
        showActionBar("订单详情", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        preferences=getSharedPreferences("register",Context.MODE_PRIVATE)
        userId = preferences.getString("userId", "")
        dialog=CustomDialog(this,R.style.CustomDialog)
        offer_state.text = "确定验收"
        offer_cancle.visibility=View.GONE
        offer_fare.visibility=View.VISIBLE
        info.getInfo_2()
        // When "allsee" matches key, the id comes from the "orderid" extra. Otherwise it comes
        // from the saved "see_orderid" preference, not from an intent extra as getOrderId does.
        if (key==intent.getStringExtra("allsee")){
            orderId=intent.getIntExtra("orderid",0)
        }else{
            orderId = preferences.getInt("see_orderid", 0)
        }
    }

    private fun showDialog(string: String) {
        ShowDialogUtil.createConfirmDialog(this, "联系师傅", "确认拨打师傅电话", View.OnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$string"))
            startActivity(intent)
        })
    }

    override fun setListener() {
        offer_state.setOnClickListener { accept() }
    }
    /**
     * Cancel runs only when the dialog's confirm button is pressed.
     */
    private fun accept(){
        ShowDialogUtil.createConfirmDialog(this, "订单验收", "您确定要验收此订单吗？", View.OnClickListener {
           Cancel()

        })
    }

    /**
     * Posts confirmOrder with the userId and orderId stored in init; both callbacks hide the
     * progress dialog before doing anything else.
     */
    private fun Cancel() {
        dialog?.show()
        val md5 = MD5Util.encrypt("YOUR_SEC_KEYhttps://api.orderhub.example/Customer/Corder/confirmOrder")
        HttpUtil.setBase_Url("https://api.orderhub.example/Customer/Corder/")
            .putHead("sec", md5)
            .putKeyCode("userId", userId)
            .putKeyCode("orderId", orderId.toString())
            .AskHead("confirmOrder", object : HttpUtil.OnDataListener {

                override fun Error(error: String?) {
                    dialog?.hide()
                    showToast("服务器繁忙，请稍后再试")
                }

                override fun Success(content: String?) {
                    dialog?.hide()
                    val gson = Gson()
                    val bean = gson.fromJson(content, Code::class.java)
                    if (bean.header.rspCode == 0) {

                        showToast("订单已验收")
                        // Result code 1 is returned to the activity that started this one for a
                        // result.
                        setResult(1)
                        finish()


                    }else if (bean.header.rspCode==1002){
                        // For 1002 this screen shows a fixed expired-session message instead of
                        // rspMsg.
                        showToast("账户已过期,请重新登录")
                        LoginUtil.login = false
                        startActivity<LoginActivity>()
                    }else{
                        // Any other code, 401 included, shows the server's message.
                        showToast(bean.header.rspMsg)
                    }
                }

            })
    }


}
