/*
 * Lets a signed-in user set a wallet password in two steps. init reads the access token and phone
 * from the "register" preferences, and the code button requests an SMS code for that token.
 * setListener wires the submit button to modify, which sends the code and a new six-character
 * password. Both requests read the same header rspCode: 0 means success, 401 shows the server
 * message, 1002 shows it and opens LoginPassActivity, and anything else shows a generic busy
 * toast.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.SendCodeTimerUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.pass_wallet.*
import org.jetbrains.anko.startActivity

class PassWalletActivity : BaseActivity() {
    private lateinit var clickutil: ClickUtils
    private lateinit var preferences: SharedPreferences
    /**
     * Starts empty and is filled in init; every request in this screen sends it as "access_token".
     */
    private var access_token = ""
    override fun getLayout(): Int = R.layout.pass_wallet

    override fun init() {
        clickutil = ClickUtils()
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules);
        showActionBar("钱包密码", "")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // The default is the current empty value, so a missing key leaves the token empty.
        access_token = preferences.getString("access_token", access_token)!!
        val phone = preferences.getString("phone", access_token)!!
        pass_wallet_phone.setText(phone)
        // The request runs only when isFastDoubleClick returns true.
        pass_wallet_code.setOnClickListener {
            if (clickutil.isFastDoubleClick())
                SendCode()

        }

    }

    private fun SendCode() {
        // This checks only the length of the shown phone text, so any 11-character entry passes.
        // The phone itself is never sent; the server gets only the token.
        if (pass_wallet_phone.text.length != 11) {
            showToast("请输入11位手机号~")
        } else {
            val button = pass_wallet_code
            // The countdown on the button starts before the request is sent and runs whatever the
            // response turns out to be.
            SendCodeTimerUtil.myTimer(this@PassWalletActivity, button,R.drawable.login_code, "获取验证码",R.color.case_text)
            // The "sec" header is setMD5 of the same path passed to AskHead, so the two strings
            // must change together.
            HttpUtil
                    .putHead("sec", HttpUtil.setMD5("c_api/User/sendUpdateWalletPasswordSMS"))
                    .putKeyCode("access_token", access_token)
                    .AskHead("c_api/User/sendUpdateWalletPasswordSMS", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置~")
                        }

                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, login_code::class.java)
                            // For example, rspCode 1002 shows the server's message and then opens
                            // LoginPassActivity, while rspCode 500 falls through to the busy
                            // toast.
                            if (bean.header.rspCode == 0) {
                                showToast("验证码发送成功~")
                            } else if (bean.header.rspCode == 401) {
                                showToast(bean.header.rspMsg)
                            } else if (bean.header.rspCode == 1002) {
                                showToast(bean.header.rspMsg)
                                startActivity<LoginPassActivity>()
                            } else {
                                showToast("服务器繁忙，请稍后再试")
                            }
                        }

                    })

        }
    }

    override fun setListener() {

        pass_wallet_button.setOnClickListener {
            if (clickutil.isFastDoubleClick())
                modify()
        }
    }

    private fun modify() {
        // Read before validation and passed on unchanged to WalletActivity; it is null if the
        // caller set no "balance" extra.
        val balance = intent.getStringExtra("balance")
        if (pass_wallet_id.text.length != 6) {
            showToast("请输入正确的验证码~")
        } else if (pass_wallet_pass.text.length != 6) {
            showToast("请输入6位数字密码~")
        } else {
            HttpUtil
                    .putHead("sec", HttpUtil.setMD5("c_api/User/updateUserWalletPassword"))
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("code", pass_wallet_id.text.toString())
                    .putKeyCode("newPassword", pass_wallet_pass.text.toString())
                    .AskHead("c_api/User/updateUserWalletPassword", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置~")
                        }

                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, login_code::class.java)
                            if (bean.header.rspCode == 0) {
                                showToast("密码设置成功~")
                                startActivity<WalletActivity>("balance" to balance)
                                // Finishing removes this screen, so Back from WalletActivity skips
                                // it.
                                finish()
                            } else if (bean.header.rspCode == 401) {
                                showToast(bean.header.rspMsg)
                            } else if (bean.header.rspCode == 1002) {
                                showToast(bean.header.rspMsg)
                                startActivity<LoginPassActivity>()
                            } else {
                                showToast("服务器繁忙，请稍后再试")
                            }
                        }

                    })

        }
    }
}
