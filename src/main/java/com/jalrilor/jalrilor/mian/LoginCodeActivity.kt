/*
 * Logs a user in with a phone number and an SMS code. `init` opens the "register" preferences and
 * creates the editor and click helper; the click listeners use these `lateinit` fields, so `init`
 * must run before any click arrives. `sendCode` requests a code and starts the resend timer on the
 * button. `login` posts the phone and code, stores the returned token and user name in the same
 * preferences, posts the strings "num" and "isLogin" on EventBus, and closes the screen.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.code_login
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.SendCodeTimerUtil
import com.jalrilor.jalrilor.util.SomeMonitorEditText
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.v5kf.client.lib.V5ClientConfig
import kotlinx.android.synthetic.main.logincode_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginCodeActivity : BaseActivity() {
    /**
     * One preferences file is used both ways: `login` reads "RegistrationID" from it and writes
     * the login state back to it.
     */
    private lateinit var  preferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var clickutil: ClickUtils
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)

        preferences = this.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = this!!.preferences.edit()
        clickutil = ClickUtils()

    }

    override fun setListener() {
        // Switching to password login finishes this screen, so it does not stay on the back stack.
        // The forget and register buttons below keep it, so the user comes back here.
        login_code_pass.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                startActivity<LoginPassActivity>()
                finish()
            }

        }

        code_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                // Only the number of characters is checked, not whether they are digits. For
                // example, a 10-character entry shows the toast and no request is sent.
                if (login_code_phone.text.length != 11) {
                    showToast("请输入11位手机号~")
                } else {
                    sendCode()
                }
            }

        }
        code_back.setOnClickListener {
            finish()
        }

        //判断登录框
        val some = SomeMonitorEditText()
        some.SetMonitorEditText(login_code_button, R.drawable.login_true,
                R.drawable.login_false, login_code_phone, login_code_card)

        login_code_forget.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                startActivity<ForgetPassCodeActivity>()
            }

        }

        login_code_register.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                startActivity<RegisterNextActivity>()
            }

        }

        login_code_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                login()
            }

        }
    }

    /**
     * A request is sent only when the phone has exactly 11 characters and the code exactly 6.
     * Otherwise a toast names the first check that failed.
     */
    private fun login() {
        if (login_code_phone.text.length != 11) {
            showToast("请输入11位手机号")
        } else if (login_code_card.text.length != 6) {
            showToast("请输入完整的验证码")
        } else {
            val  JPushId  =preferences.getString("RegistrationID","")
            HttpUtil
                    .putHead("sec", HttpUtil.setMD5("c_api/User/loginBySms"))
                    .putKeyCode("phone", login_code_phone.text.toString())
                    .putKeyCode("code", login_code_card.text.toString())
                    .putKeyCode("deviceId", JPushId)
                    .putKeyCode("versions", packageManager.getPackageInfo(packageName, 0).versionName)
                    .AskHead("c_api/User/loginBySms", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            val bean: code_login = Gson().fromJson(content, code_login::class.java)
                            // Code 0 means success. Code 401 shows the server's own message, and
                            // any other code shows a generic busy message.
                            if (bean.header.rspCode == 0) { //登录成功
                                showToast("登陆成功")
                                //联系客服 登陆
                                V5ClientConfig.getInstance(this@LoginCodeActivity).shouldUpdateUserInfo();
                                // `commit` writes synchronously, so the token and login flag are
                                // saved before the events are posted and the screen finishes.
                                editor.putString("access_token", bean.body.access_token)
                                        .putString("phone", login_code_phone.text.toString())
                                        .putBoolean("login", true)
                                        .putString("user_name", bean.body.user_name)
                                        .commit()
                                // Subscribers match on these exact strings, so renaming either one
                                // silently stops them from reacting.
                                EventBus.getDefault().post("num")
                                EventBus.getDefault().post("isLogin")
                                finish()

                            } else if (bean.header.rspCode == 401){
                                showToast(bean.header.rspMsg)
                            }else {
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }

                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置~")
                        }
                    })
        }
    }

    //发送验证码
    private fun sendCode() {
        // This repeats the length check from `code_button`'s listener. Unlike `login`, it also
        // checks the network before sending.
        if (login_code_phone.text.length != 11) {
            showToast("请输入11位手机号码")
        } else if (!NetUtil.isNetworkAvailable(this)) {
            toast("网络异常,请检查您的网络~")
        } else {
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/sendLoginSms"))
                    .putKeyCode("phone", login_code_phone.text.toString())
                    .AskHead("c_api/User/sendLoginSms", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            val bean: login_code = Gson().fromJson(content, login_code::class.java)
                            if (bean.header.rspCode == 0) {
                                // The resend countdown starts only after the server confirms with
                                // code 0. A failed request leaves the button available at once.
                                SendCodeTimerUtil.myTimer(this@LoginCodeActivity, code_button, R.drawable.login_code, "重新获取", R.color.case_text)
                                showToast("验证码已发送")
                            }else if (bean.header.rspCode == 401){
                                showToast(bean.header.rspMsg)
                            } else {
                                showToast("验证码获取失败，请稍后再试")
                            }
                        }

                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置")
                        }
                    })
        }
    }

    /**
     * Layout whose synthetic view references, such as `login_code_phone` and `code_button`, are
     * used by the listeners above.
     */
    override fun getLayout() = R.layout.logincode_activity
}
