/*
 * Loads one order's details over HTTP and hands the result to a Round_OrderInfo callback.
 * getInfo_2 opens the "register" preferences and shows a CustomDialog, then sends the request with
 * the callback's signature, user id and order id as parameters. The listener parses the reply into
 * Hire and reports success or error back to info, hiding the dialog on both paths.
 */
package com.jalrilor.jalrilor.module

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Hire
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.widget.CustomDialog

class OrderInfo_Module(val info: Round_OrderInfo, val context: Activity) {
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var dialog: CustomDialog? = null

    fun getInfo_2() {

        preferences = context.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()

        dialog = CustomDialog(context, R.style.CustomDialog)
        dialog?.show()
        HttpUtil.setBase_Url("https://api.orderhub.example/Customer/Corder/")
                .putHead("sec", info.getMd5())
                .putKeyCode("userId", info.getUserId_2())
                .putKeyCode("orderId", info.getOrderId())
                .AskHead("orderInfo", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {

                        val bean = Gson().fromJson(content!!, Hire::class.java)
                        if (bean != null) {
                            info.Success(bean)

                            // Only a parsed reply saves the order id under "refundorder" in the
                            // register preferences, and only after info.Success has already
                            // received the bean.
                            editor?.putString("refundorder", info.getOrderId())?.commit()
                            info.getOrderId()

                        } else {
                            info.Error("解析出错")
                        }
                        dialog?.hide()
                    }

                    override fun Error(e: String?) {
                        dialog?.hide()
                        info.Error(e!!)
                    }
                })
    }
}
