/*
 * Settings screen with an About link and a logout entry. Logout first checks the "login" flag in
 * the "register" preferences, then asks for confirmation, then calls the "Logout" endpoint. On
 * rspCode 0 it clears the preferences, resets LoginUtil.login, returns result code 1 and finishes.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.ShowDialogUtil
import com.jalrilor.jalrilor.widget.CustomDialog

import kotlinx.android.synthetic.main.me_set_activity.*

import org.jetbrains.anko.startActivity

class MeSetActivity : BaseActivity() {


    override fun getLayout(): Int {
        return R.layout.me_set_activity
    }

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var dialog1: CustomDialog? = null


    override fun init() {
        showActionBar("设置", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        // Loading dialog shown for the length of the logout request; both callbacks hide it.
        dialog1 = CustomDialog(this, R.style.CustomDialog)
        set_check.isChecked = true
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
    }

    override fun setListener() {
        set_about.setOnClickListener {
            startActivity<AboutActivity>()
        }
        textView3.setOnClickListener {
            exit()
        }
    }

    /**
     * Kept in a field so the confirm button's listener can hide the same dialog it belongs to.
     */
    private var dialog: Dialog? = null
    //点击退出登录入口
    private fun exit() {
        // A missing "login" key counts as logged out, so the user only sees a toast and no request
        // is made.
        if (preferences != null && !preferences!!.getBoolean("login", false)) {
            showToast("您还没有登陆，请登录后再试~~")
        } else {
            dialog = ShowDialogUtil.createConfirmDialog(this, "退出登录", "您确定要退出登陆吗？", View.OnClickListener {
                ShowDialogUtil.hideDialog(dialog)
                cancle()
            })
        }
    }

    private fun cancle() {
        dialog1?.show()
        //hearder={"sec":sec}   body:{"userId":userId}
        val url = "https://api.backend.example/Customer/Cusers/"
        val str = "Logout"
        // Same signature scheme as the other Cusers calls: MD5 of the secret, the URL and
        // "Logout".
        val string = MD5Util.encrypt("YOUR_API_SECRET" + url + str)
        val userId = preferences?.getString("userId", "").toString()
        val util = HttpUtil.setBase_Url(url)
        util.putHead("sec", string).putKeyCode("userId", userId).AskHead(str, object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                dialog1?.hide()
                showToast("服务器繁忙，请稍后再试")
            }

            override fun Success(content: String?) {
                dialog1?.hide()
                val body = Gson().fromJson(content, Code::class.java)
                if (body.header.rspCode == 0) {
                    showToast("已退出登陆")
                    editor?.putBoolean("login", false)?.commit()
                    LoginUtil.login = false
                    // clear() wipes every key in "register", including userId and the cached
                    // "kind" list, not just the login flag written just above.
                    preferences?.edit()?.clear()?.commit()
                    // Result code 1 tells the calling screen that logout succeeded.
                    setResult(1)
                    finish()
                } else {
                    showToast("服务器繁忙，请稍后再试")
                }
            }
        })
    }
}
