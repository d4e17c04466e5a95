/*
 * Confirms an online payment for either a service order's price raise or a hire order, depending
 * on the "pay" extra. init fills in the amount, name and kind from the intent, reads the user and
 * order ids from the "register" preferences, and wires the confirm button for the chosen branch. A
 * tap shows the dialog and posts the request with a hashed "sec" header. On a success code it
 * hands the returned sign to PayUtil11.ALiPay together with this activity's PaymentHandler, which
 * then opens the success screen or shows a failure.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Pay
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.util.PayUtil11
import kotlinx.android.synthetic.main.payment_activity.*
import org.jetbrains.anko.startActivity

class PaymentActivity:BaseActivity() {
    /**
     * Id of the order being paid, read from preferences in init; it stays 0 if the stored key is
     * absent.
     */
    var orderId=0
    var dialog: CustomDialog?=null
    private var preferences: SharedPreferences? = null
    private var pay=""
    var info=""
    var userId=""
      /**
       * Built on the main looper so payment results are handled on the UI thread, where
       * PaymentHandler reads this activity's views.
       */
      val handler = PaymentHandler(this,Looper.getMainLooper())


    override fun getLayout(): Int {
        return R.layout.payment_activity
    }

    override fun init() {
        showActionBar("在线支付", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // A missing userId yields the default empty string, which is then sent as the userId
        // parameter.
        userId = preferences?.getString("userId", "").toString()
        dialog= CustomDialog(this,R.style.CustomDialog)
        pay=intent.getStringExtra("pay")
        var price=intent.getStringExtra("price")
        var name=intent.getStringExtra("offername")
        var kind=intent.getStringExtra("kind")
        payment_pay.isChecked=true//默认第一种支付方式
        // Only "pay" and "pay1" attach a click listener; any other value leaves the confirm button
        // without one.
        if (pay=="pay") {
            var remark=intent.getStringExtra("remark")
            pay_money.text=price
            pay_name.text=name
            pay_kind.text=kind
            // This branch reads its order id from the "service_orderid" key, defaulting to 0.
            orderId=preferences?.getInt("service_orderid",0)!!
            // The hash covers the fixed prefix plus this endpoint's full URL, so each branch sends
            // a different sec value. It is computed once here and reused on every tap.
            var str="YOUR_API_SECRET" +
                    "https://api.shop.example/Customer/Corder/raisePrice"
            var md5=MD5Util.encrypt(str)
           payment_confirm.setOnClickListener {
               dialog?.show()
               HttpUtil.setBase_Url("https://api.shop.example/Customer/Corder/").putHead("sec",md5)
                       .putKeyCode("userId",userId).putKeyCode("orderId",orderId.toString()).putKeyCode("price",price)
                       .putKeyCode("remark",remark).putKeyCode("payType","alipay")
                       .AskHead("raisePrice",object :HttpUtil.OnDataListener{
                           // Response codes: 0 starts the payment with the returned sign; 401
                           // shows the server message; 1002 also clears the login flag and opens
                           // the login screen; anything else shows a generic busy message.
                           override fun Success(content: String?) {
                               // The dialog is hidden on both outcomes, before any toast or
                               // navigation.
                               dialog?.hide()
                               var pay = Gson().fromJson(content, Pay::class.java)
                               if (pay.header.rspCode==0){
                                   info = pay.body.sign
                                   PayUtil11.ALiPay(this@PaymentActivity,info,1,handler)//支付宝
                               }else if (pay.header.rspCode==401){
                                   showToast(pay.header.rspMsg)
                               }else if (pay.header.rspCode==1002){
                                   showToast(pay.header.rspMsg)
                                   LoginUtil.login = false
                                   startActivity<LoginActivity>()
                               }else {
                                   showToast("服务器繁忙，请稍后再试")
                               }
                           }

                           override fun Error(e: String?) {
                               dialog?.hide()
                               showToast("服务器繁忙，请稍后再试")

                           }
                       })


           }


        }else if (pay=="pay1"){//雇佣支付操作
            // The quote id defaults to 0 when the extra is missing and is sent as a string.
            var quoteId=intent.getIntExtra("quoteId",0)
            pay_money.text=price
            pay_name.text=name
            pay_kind.text=kind
            // The hire branch reads its order id from "hire_orderid" instead.
            orderId=preferences?.getInt("hire_orderid",0)!!
            var str="YOUR_API_SECRET" +
                    "https://api.shop.example/Customer/Corder/orderPay"
            var md5=MD5Util.encrypt(str)
            payment_confirm.setOnClickListener {
                dialog?.show()
                HttpUtil.setBase_Url("https://api.shop.example/Customer/Corder/").putHead("sec",md5)
                        .putKeyCode("userId",userId).putKeyCode("orderId",orderId.toString())
                        .putKeyCode("orderpay","alipay").putKeyCode("quoteId",quoteId.toString())
                        .AskHead("orderPay",object :HttpUtil.OnDataListener{
                            override fun Success(content: String?) {
                                dialog?.hide()
                                var pay = Gson().fromJson(content, Pay::class.java)
                                if (pay.header.rspCode==0){
                                    info = pay.body.sign
                                    PayUtil11.ALiPay(this@PaymentActivity,info,1,handler)//支付宝
                                }else if (pay.header.rspCode==401){
                                    showToast(pay.header.rspMsg)
                                }else if (pay.header.rspCode==1002){
                                    showToast(pay.header.rspMsg)
                                    LoginUtil.login = false
                                    startActivity<LoginActivity>()
                                }else {
                                    showToast("服务器繁忙，请稍后再试")
                                }
                            }
                            override fun Error(e: String?) {
                                dialog?.hide()
                                showToast("系统繁忙，请稍后再试")

                            }
                        })


            }

        }

    }

    override fun setListener() {
       


    }

}
