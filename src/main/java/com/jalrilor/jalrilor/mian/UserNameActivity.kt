/*
 * Lets the user rename their account. init reads the stored access token and limits the input
 * field. Tapping action_right checks the text locally and then posts it to
 * c_api/User/updateUserName. On success, the screen broadcasts "username" on EventBus and closes;
 * otherwise it stays open with the server's message shown.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.EdittextUtil
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.user_name.*

import org.greenrobot.eventbus.EventBus

class UserNameActivity : BaseActivity() {
    private var preferences: SharedPreferences? = null
    var access_token = ""
    override fun getLayout(): Int {
        return R.layout.user_name
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("修改用户名", "确定")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Read once at startup, so every rename request from this screen sends the token stored
        // when the screen opened.
        access_token = preferences?.getString("access_token", "")!!
        EdittextUtil.setEditTextInhibitInputSpaChat(user_name,15,false)
    }

    override fun setListener() {
        action_right.setOnClickListener {
            // Only an exactly empty text is rejected here; the length is checked next.
            if (user_name.text.toString() == "") {
                showToast("请输入您要修改的用户名~")
            } else if (user_name.text.length > 15) {
                showToast("请输入15字以内用户名~")
            } else {
                HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/updateUserName"))
                        .putKeyCode("access_token", access_token)
                        .putKeyCode("user_name", user_name.text.toString())
                        .AskHead("c_api/User/updateUserName", object : HttpUtil.OnDataListener {
                            override fun Error(e: String?) {
                                showToast("网络错误,请检查网络设置~")
                            }

                            override fun Success(content: String?) {
                                val codes = Gson().fromJson(content, login_code::class.java)
                                if (codes.header.rspCode == 0) {
                                    showToast("修改成功~")
                                    // The plain string "username" is posted before finish, so
                                    // subscribers hear of the change while this screen closes. A
                                    // failed request leaves the screen open so the user can try
                                    // again.
                                    EventBus.getDefault().post("username")
                                    finish()
                                } else {
                                    showToast(codes.header.rspMsg)
                                }
                            }

                        })
            }

        }
    }
}
