/*
 * Lets the user change their user name. The text in revies_edit is posted with the stored userId
 * to the updateuser endpoint, and the reply's header code decides what happens next: close the
 * screen, show the server text, or send the user back to login. init must run before post, because
 * post reads the SharedPreferences that init opens.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.register
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util

import kotlinx.android.synthetic.main.revisename_activity.*
import org.jetbrains.anko.startActivity

class RevisenameActivity :BaseActivity() {
    private lateinit var preferences:SharedPreferences
    private lateinit var editor:SharedPreferences.Editor
    override fun getLayout(): Int {
       return R.layout.revisename_activity
    }

    override fun init() {
        showActionBar("修改用户名","确定")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        // post reads userId from this "register" store; if no userId was saved, an empty string is
        // sent.
        preferences=getSharedPreferences("register",Context.MODE_PRIVATE)
        editor=preferences.edit()
    }

    override fun setListener() {
        revise_error.setOnClickListener {
            // Clears the entry, so a confirm tap right after is caught by the empty check in post.
            revies_edit.setText("")
        }
    }
    /**
     * Takes a View so that its signature matches a click callback; the argument is not used.
     */
    fun enter(view:View){
        post()
    }

    private fun post() {
        // Only an exactly empty string is rejected; a name made of spaces passes and is sent as it
        // is.
        if (revies_edit.text.toString()==""){
            showToast("请输入修改的用户名")
        }else{
            // request signature: MD5 of the secret key followed by the endpoint URL
            val md5 = MD5Util.encrypt("YOUR_SEC_KEYhttps://api.orderhub.example/customer/Cusers/updateuser")
            val userId=preferences.getString("userId","")
            val name=revies_edit.text.toString()
            // The request names the field to change ("userName") and its new value, so each call
            // updates that one field.
            HttpUtil.setBase_Url("https://api.orderhub.example/customer/Cusers/")
                .putHead("sec", md5)
                .putKeyCode("userId",userId)
                .putKeyCode("key","userName")
                .putKeyCode("value",name)
                .AskHead("updateuser", object : HttpUtil.OnDataListener {

                    override fun Error(error: String?) {
                        showToast("系统繁忙，请稍后再试~~")
                    }
                    override fun Success(content: String?) {
                        val gson = Gson()
                        // The reply is parsed as a register bean, and only its header is read.
                        val bean = gson.fromJson(content, register::class.java)
                        // Code 0 shows success and closes the screen. Code 401 only shows rspMsg.
                        // Code 1002 also clears the login flag and opens LoginActivity. Any other
                        // code shows a generic busy message.
                        if (bean.header.rspCode==0){
                            showToast("修改成功")
                            finish()
                        }else if (bean.header.rspCode==401){
                            showToast(bean.header.rspMsg)
                        }else if (bean.header.rspCode==1002){
                            showToast(bean.header.rspMsg)
                            LoginUtil.login = false
                            startActivity<LoginActivity>()
                        }else{
                            showToast("服务器繁忙，请稍后再试")
                        }

                    }
                })
        }
    }


}
