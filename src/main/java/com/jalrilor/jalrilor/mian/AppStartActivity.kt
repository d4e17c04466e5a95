/*
 * A launch screen that decides where the app starts. Each onResume first checks connectivity. When
 * offline, a dialog either closes this screen with a toast or opens the airplane mode settings,
 * and coming back runs the check again. When online, it asks c_api/User/isServicing with an MD5
 * "sec" header. A zero rspCode and zero is_servicing lead to LeadActivity on first launch or
 * MainActivity otherwise, while a nonzero is_servicing opens SystemUpActivity with the servicing
 * time.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Servicing
import com.jalrilor.jalrilor.MainActivity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.widget.ConfirmDialog

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AppStartActivity : BaseActivity() {

    private var perference:SharedPreferences?=null
    private var editor:SharedPreferences.Editor?=null
    private var isFirstIn:Boolean =false

    override fun getLayout(): Int {
        Steep()
        return R.layout.appstart_activity
    }

    override fun init() {
        perference=getSharedPreferences("register",Context.MODE_PRIVATE)
        editor=perference?.edit()
        // A missing isFirstIn counts as true, so a fresh install goes to LeadActivity.
        isFirstIn=perference!!.getBoolean("isFirstIn", true)
    }

    override fun onResume() {
        super.onResume()
        if(!NetUtil.isNetworkAvailable(this)){
            val dialog =ConfirmDialog(this,"提示!","您的手机当前处于未联网状态，需要跳转设置吗？","取消","确认")
            dialog.show()
            dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface{
                override fun doCancel() {
                    dialog.dismiss()
                    // Cancel closes the screen instead of waiting for a connection.
                    finish()
                    toast("请链接您的网络~")
                }

                override fun doConfirm() {
                    startActivity(Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS))
                    dialog.dismiss()
                }

            })
        }else {
            // The sec header is the MD5 of the same path that is requested.
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/isServicing"))
                    .AskHead("c_api/User/isServicing", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            toast("网络错误,请检查网络设置~")
                        }

                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, Servicing::class.java)
                            if (bean.header.rspCode == 0) {
                                if(bean.body.is_servicing==0) {
                                    if( isFirstIn) {
                                        startActivity<LeadActivity>()
                                        finish()
                                    }else{
                                        startActivity<MainActivity>()
                                        finish()
                                    }
                                }else{
                                    // Unlike the other branches this one does not call finish(),
                                    // so this screen stays below SystemUpActivity.
                                    startActivity<SystemUpActivity>("servicing_time" to bean.body.servicing_time)
                                }
                            }else{
                                // A nonzero rspCode shows the server's message and the screen
                                // stays open.
                                showToast(bean.header.rspMsg)
                            }
                        }

                    })
        }
    }

    override fun setListener() {

    }

}
