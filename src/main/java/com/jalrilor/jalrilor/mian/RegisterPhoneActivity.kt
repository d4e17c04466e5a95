/*
 * First registration step: the user enters a phone number to receive a verification code, or opens
 * the user protocol. onClick dispatches both buttons by view id. ShowCode validates the number and
 * calls sendregcode, signed with an MD5 of the secret plus the URL. On success it stores the
 * number under "phone" in the "register" preferences, which RegisterCodeActivity reads, then
 * switches to that screen. Protocols fetches the protocol link and hands it to
 * ShowInformationActivity as the "link" extra.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Code
import com.jalrilor.jalrilor.Bean.userprotocols
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog

import kotlinx.android.synthetic.main.registerphone_activity.*
import org.jetbrains.anko.startActivity

class RegisterPhoneActivity : BaseActivity(), View.OnClickListener {

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Loading dialog for the code request only; the protocol request shows none.
     */
    private var dialog : CustomDialog? = null

    override fun getLayout(): Int = R.layout.registerphone_activity

    override fun init() {
        showActionBar("手机注册", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        dialog = CustomDialog(this,R.style.CustomDialog)
    }

    override fun setListener() {
        register_code.setOnClickListener(this)
        phone_protocol.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.register_code -> ShowCode()
            R.id.phone_protocol -> Protocols()
        }
    }

    private fun Protocols() {
        // request signature: MD5 of the secret key followed by the request URL
        val url = "https://api.shop.example/Customer/Cusers/userProtocols"
        // The MD5 covers this exact URL string, so it must name the same endpoint as the base URL
        // plus "userProtocols".
        val sec : String = MD5Util.encrypt("YOUR_SEC_KEY"+ url)
        HttpUtil.setBase_Url("https://api.shop.example/Customer/Cusers/")
                .putHead("sec",sec)
                .AskHead("userProtocols",object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val protocols = Gson().fromJson(content, userprotocols::class.java)
                        // Any non-zero code, including a server message, shows only a generic busy
                        // toast.
                        if (protocols.header.rspCode == 0){
                            startActivity<ShowInformationActivity>("link" to protocols.body.link)
                        }else{
                            showToast("网络繁忙，稍后再试")
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("服务器繁忙，请稍后再试")
                    }
                })
    }

    private fun ShowCode() {
        val phone = register_phone.text.toString()
        // Only the length is checked. "1380013800" (10 characters) is rejected, but any 11
        // characters pass, digits or not.
        if (phone.length != 11){
            showToast("手机号输入错误")
        }else {
            dialog?.show()
            // This path uses lowercase "customer", and the signed URL has to match it character
            // for character with the base URL below.
            val url = "https://api.shop.example/customer/Cusers/sendregcode"
            val sec = MD5Util.encrypt("YOUR_SEC_KEY"+ url)
            HttpUtil.setBase_Url("https://api.shop.example/customer/Cusers/")
                    .putHead("sec", sec)
                    .putKeyCode("phoneNo", phone)
                    .AskHead("sendregcode", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            val code = Gson().fromJson(content, Code::class.java)
                            // On success the number is saved synchronously before
                            // RegisterCodeActivity opens, because that screen reads it in its
                            // init.
                            if (code.header.rspCode == 0) {
                                showToast("验证码已发送")
                                editor?.putString("phone", phone)
                                        ?.commit()
                                startActivity<RegisterCodeActivity>()
                                finish()
                            } else if (code.header.rspMsg == "手机号码已经存在"){
                                showToast("手机号已存在，请登录")
                                finish()
                            } else {
                                showToast(code.header.rspMsg)
                            }
                            // Runs after every branch, including those that have already called
                            // finish().
                            dialog?.hide()
                        }

                        override fun Error(e: String?) {
                            // The failure callback also closes the loading dialog, so it never
                            // stays on screen after a network error.
                            dialog?.hide()
                            showToast("验证码获取失败，请重试")
                        }
                    })
        }
    }

}
