/*
 * Runs a login screen that checks the typed account and password, then sends them with a stored
 * RegistrationID and a hashed header to the login endpoint. init must run before any click,
 * because preferences, editor and dialog are set there. On a reply, Gson parses the body. rspCode
 * 0 marks the user as logged in, both in LoginUtil and in the "register" preferences, and closes
 * the screen. Any other code shows the server's rspMsg. A dialog stays up while the request is
 * pending and is hidden on both the success and error callbacks.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Login
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog

class LoginActivity : BaseActivity(), View.OnClickListener {

    private var dialog: CustomDialog? = null
    /**
     * The editor and preferences point at the same "register" file, so the login state written on
     * success sits beside the RegistrationID read before sending.
     */
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var preferences: SharedPreferences

    override fun getLayout(): Int {
        return R.layout.login_activity
    }

    override fun init() {

        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences.edit()
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        findViewById<TextView>(R.id.login_forget).setOnClickListener(this)
        findViewById<TextView>(R.id.login_register).setOnClickListener(this)
        findViewById<Button>(R.id.login_button).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.login_forget -> skip(ForgetActivity::class.java)
            R.id.login_register -> skip(RegisterNextActivity::class.java)
            R.id.login_button -> Nowlogin()
        }
    }

    private fun Nowlogin() {
        val name = findViewById<EditText>(R.id.login_name)?.text.toString()
        val password = findViewById<EditText>(R.id.login_password)?.text.toString()
        // Falls back to the given default when the key was never stored.
        val RegistrationID = preferences.getString("RegistrationID", "")

        // The account must be exactly 11 characters and the password 6 to 16 inclusive. A
        // 5-character password is rejected and a 16-character one is accepted.
        if (name.length != 11) {
            showToast("请输入正确的账号")
        } else if (password.length < 6 || password.length > 16) {
            showToast("密码输入错误")

        } else {
            // The isShowing check keeps repeated taps from calling show again on an open dialog.
            if (!dialog!!.isShowing) {
                dialog?.show()
            }
            // The sec header is the hash of a fixed prefix joined with the full login endpoint,
            // and the path passed to AskHead ends that same endpoint. If the endpoint changes,
            // this string must change with it.
            val str = "YOUR_API_SECRET" + "https://api.service.example/customer/Cusers/login"

            val md5 = MD5Util.encrypt(str)
            val http = HttpUtil.setBase_Url("https://api.service.example/customer/Cusers/")
                    .putHead("sec", md5)
                    .putKeyCode("phone", name)
                    .putKeyCode("password", password)
                    .putKeyCode("RegistrationID", RegistrationID)
            http.AskHead("login", object : HttpUtil.OnDataListener {
                override fun Error(error: String?) {
                    showToast("服务器繁忙")
                    // hide, not dismiss, keeps the one dialog reusable for the next attempt.
                    dialog?.hide()
                }

                override fun Success(content: String?) {

                    val login = Gson().fromJson(content, Login::class.java)
                    // Only code 0 counts as success. Any other code leaves the stored state
                    // untouched.
                    if (login.header.rspCode == 0) {
                        LoginUtil.login = true
                        // commit writes synchronously, so the flag and userId are saved before
                        // finish closes the screen.
                        editor
                                .putBoolean("login", true)
                                .putString("userId", login.body.userId)
                                .commit()
                        finish()
                    }else{
                        showToast(login.header.rspMsg)
                    }
                    dialog?.hide()
                }
            })
        }
    }


}
