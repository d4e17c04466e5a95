/*
 * Signs a user in with a phone number and password. init opens the "register" preferences and
 * their editor, which login() later uses both to read the device id and to store the session.
 * setListener wires the screen's buttons; login() checks the inputs in a fixed order, then sends
 * them through HttpUtil and handles the reply by its rspCode. The checkbox shows or hides the
 * password text.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.code_login
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.EdittextUtil
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.SomeMonitorEditText
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.v5kf.client.lib.V5ClientConfig

import kotlinx.android.synthetic.main.loginpass_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Registers itself as the checkbox listener, so onCheckedChanged below runs for login_pass_box.
 */
class LoginPassActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    private lateinit var clickutil: ClickUtils
    /**
     * Set in init; login() reads RegistrationID from here and writes the session keys through
     * editor into the same file.
     */
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    override fun getLayout(): Int {
        return R.layout.loginpass_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()

        clickutil = ClickUtils ()
        // The 20 given here is the top of the 6 to 20 range named in login()'s message; login()
        // itself only checks the lower bound.
        EdittextUtil.setEditTextInhibitInputSpaChat(login_pass_pass,20,true)
    }

    override fun setListener() {
        login_pass_phone.setOnClickListener {
            startActivity<LoginCodeActivity>()
            finish()
        }
        login_pass_button.setOnClickListener {
            // login() runs only when isFastDoubleClick returns true; the same guard protects the
            // forget and register buttons.
            if (clickutil.isFastDoubleClick){
                login()
            }
        }
        login_pass_box.setOnCheckedChangeListener(this )
        login_back.setOnClickListener { finish() }
        // Clears only the password field; the phone field keeps its text.
        login_pass_error.setOnClickListener { login_pass_pass.setText("") }
        login_pass_forget.setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                startActivity<ForgetPassCodeActivity>()
            }
        }
        login_pass_register.setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                startActivity<RegisterNextActivity>()
            }
        }
        SomeMonitorEditText().SetMonitorEditText(login_pass_button,R.drawable.login_true,R.drawable.login_false,login_pass_ID,login_pass_pass)
    }
    /**
     * Only the first failing check shows its message: phone length must be exactly 11, then the
     * password must be non-empty, then at least 6 characters, then the network must be up. For
     * example, a 10-digit phone stops at the first check even if the password is empty.
     */
    private fun login() {
        if (login_pass_ID.length() != 11) {
            showToast("请输入11位手机账号")
        } else {
            if (login_pass_pass.text.toString()=="") {
                showToast("请输入您的密码")
            } else {
                if (login_pass_pass.length()<6) {
                    showToast("请输入6到20位密码")
                } else {
                    if (!NetUtil.isNetworkAvailable(this)) {
                        this .toast("网络异常,请检查您的网络~")
                    } else {
                        // The button is disabled and relabelled before the request; the Error
                        // callback and the 100 and 401 branches turn it back on.
                        login_pass_button.isEnabled = false
                        login_pass_button.text = "登陆中..."
                        // getString falls back to the given default when RegistrationID was never
                        // stored, and the value is sent as deviceId.
                        var JPushId = preferences?.getString("RegistrationID", "")
                        // The "sec" header is the MD5 of the same path passed to AskHead, so both
                        // strings must change together. versions is the app's versionName from the
                        // package manager.
                        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/login"))
                                .putKeyCode("phone",login_pass_ID.text.toString())
                                .putKeyCode("password", login_pass_pass.text.toString())
                                .putKeyCode("deviceId",JPushId!!)
                                .putKeyCode("versions",packageManager.getPackageInfo(packageName, 0).versionName)
                                .AskHead("c_api/User/login", object :HttpUtil.OnDataListener{
                                    override fun Error(e: String?) {
                                        login_pass_button.isEnabled = true
                                        login_pass_button.text = "登陆"
                                        showToast("网络错误,请检查网络设置~")
                                    }
                                    override fun Success(content: String?) {
                                        // The reply is parsed into code_login, and rspCode picks
                                        // the branch.
                                        val  bean = Gson().fromJson<code_login>(content, code_login::class.java)
                                        when (bean.header.rspCode) {
                                            0 -> {
                                                showToast("登陆成功")
                                                // Tells V5ClientConfig that user info should be
                                                // updated now that a new user is signed in.
                                                V5ClientConfig.getInstance(this@LoginPassActivity).shouldUpdateUserInfo()
                                                //将token sp保存
                                                editor?.putString("access_token",bean.body.access_token)?.putString("phone",login_pass_ID.text.toString())?.putBoolean("login", true)?.putString("user_name",bean.body.user_name)?.commit()
                                                // Sends the plain strings "num" and "isLogin" on the
                                                // default EventBus before finishing, so subscribers
                                                // to String events get them while this screen is
                                                // still open.
                                                EventBus.getDefault().post("num")
                                                EventBus.getDefault().post("isLogin")
                                                finish()
                                            }
                                            100 -> {
                                                showToast("服务器繁忙，请稍后再试")
                                                login_pass_button.isEnabled = true
                                                login_pass_button.text = "登陆"
                                            }

                                            // For 401 the server's own rspMsg is shown instead of
                                            // a fixed text.
                                            401 -> {
                                                showToast(bean.header.rspMsg)
                                                login_pass_button.isEnabled = true
                                                login_pass_button.text = "登陆"
                                            }
                                        }
                                    }
                                })




                    }
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked){
            login_pass_pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text in both branches.
            login_pass_pass.setSelection(login_pass_pass.text.toString().length)

        }else{
            login_pass_pass.transformationMethod = PasswordTransformationMethod.getInstance()
            login_pass_pass.setSelection(login_pass_pass.text.toString().length)

        }
    }
}
