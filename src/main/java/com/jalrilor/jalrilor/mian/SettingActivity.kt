/*
 * Settings screen that shows the app version, opens the feedback and about screens, and handles
 * logout. The "login" flag in the "register" preferences decides whether the logout entry is
 * visible and whether tapping it asks for confirmation. Confirming logs out on the server when a
 * network is available, and otherwise clears the flag and token locally. On success both paths
 * post "num" and "isReLogin" on EventBus and finish. setListener reads the preferences that init
 * assigns, so init has to run first.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ConfirmDialog
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.set_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this@SettingActivity, R.color.all_bules)
        showActionBar("设置", "")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        clickutil = ClickUtils()
        // Shows the installed version name of this app's own package with a "V" prefix.
        findViewById<TextView>(R.id.setting_vision).setText("V" + packageManager.getPackageInfo(this.packageName, 0).versionName)
    }

    override fun setListener() {
        // login is read only once here, so the visibility and the click branch below use its value
        // at setup; the !! throws if preferences was never assigned.
        val login = preferences?.getBoolean("login", false)!!
        if (login) {
            findViewById<TextView>(R.id.set_edit).setVisibility(View.VISIBLE)
        }
        findViewById<TextView>(R.id.set_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick) {
                    startActivity<FeedbackActivity>()
                }
            }
        })
        findViewById<TextView>(R.id.set_about).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick) {
                    startActivity<AboutActivity>()
                }
            }
        })
        findViewById<TextView>(R.id.set_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick) {
                    // The guard matters because the entry can still be tapped if the layout shows
                    // it while the stored flag is false.
                    if (login) {
                        var dialog = ConfirmDialog(this@SettingActivity, "温馨提示", "您确定要退出登录?", "取消", "确定")
                        dialog.show()
                        dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
                            override fun doConfirm() {
                                dialog.dismiss()
                                // Without a network the server call is skipped and the same local
                                // cleanup as a successful logout runs directly.
                                if (NetUtil.isNetworkAvailable(this@SettingActivity)) {
                                    editLogin()
                                } else {
                                    // commit writes synchronously, so the cleared flag and token
                                    // are stored before the events are posted and the screen
                                    // closes.
                                    editor?.putBoolean("login", false)?.putString("access_token", "")?.commit()
                                    EventBus.getDefault().post("num")
                                    EventBus.getDefault().post("isReLogin")
                                    finish()
                                }

                            }

                            override fun doCancel() {
                                dialog.dismiss()
                            }
                        })
                    }else {
                        showToast("登录后才能退出登录~")
                    }
                }

            }
        })
    }
     /**
      * Calls the logout endpoint with the stored token. Only rspCode 0 clears the local login
      * state, posts the events and finishes. 401 or any other code only shows a toast, and the
      * user stays logged in locally.
      */
     fun editLogin(){
        val access_token = preferences?.getString("access_token", "")
         // getString returns its non-null default for a missing key, so this check skips the
         // request only when preferences is null or a null was stored.
         if (access_token!=null){
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/Logout"))
                     .putKeyCode("access_token", access_token)
                     .AskHead("c_api/User/Logout", object : HttpUtil.OnDataListener {
                         override fun Error(e: String?) {
                             showToast("网络错误,请检查网络设置~")
                         }
                         override fun Success(content: String?) {
                             val gson = Gson()
                             var bean = gson.fromJson<login_code>(content, login_code::class.java)
                             when (bean.header.rspCode) {
                                 0 -> {
                                     editor?.putBoolean("login", false)?.putString("access_token", "")?.commit()
                                     EventBus.getDefault().post("num")
                                     EventBus.getDefault().post("isReLogin")
                                     finish()
                                 }
                                 401 -> {
                                     showToast(bean.header.rspMsg)
                                 }
                                 else -> {
                                     showToast("服务器繁忙，稍后再试~")
                                 }
                             }
                         }
                     })
         }
     }

    private var preferences: SharedPreferences? = null
    private lateinit var clickutil: ClickUtils
    /**
     * Taken once in init and reused by both logout paths.
     */
    var editor: SharedPreferences.Editor? = null
}
