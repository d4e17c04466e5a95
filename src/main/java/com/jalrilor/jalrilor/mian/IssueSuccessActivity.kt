/*
 * Confirmation screen that names the order from the "order_name" extra and wipes four draft fields
 * in the "register" preferences. Its button posts two String events, "issue_success" and
 * "CancelOrder", on the default EventBus and then finishes.
 */
package com.jalrilor.jalrilor.mian

import android.content.SharedPreferences
import android.text.Html
import android.widget.Button
import android.widget.TextView
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.StatusBarUtils
import org.greenrobot.eventbus.EventBus

class IssueSuccessActivity : BaseActivity() {
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    override fun getLayout(): Int {
        return R.layout.issue_success
    }

    override fun setListener() {
        findViewById<Button>(R.id.issue_success_button).setOnClickListener {
            // These events are plain Strings, so only subscribers that accept String receive them.
            // Both are posted before finish.
            EventBus.getDefault().post("issue_success")
            EventBus.getDefault().post("CancelOrder")
            finish()
        }
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("发布成功", "")
        preferences = getSharedPreferences("register",0)
        editor = preferences?.edit()
        var order_name = intent.getStringExtra("order_name")
        // If the extra is missing, Kotlin string concatenation inserts the text null into the
        // message.
        findViewById<TextView>(R.id.issue_success_text).text = Html.fromHtml("您的"+order_name+"订单已发布成功请耐心等师傅报价!")
        // Writing empty strings, rather than removing the keys, means later reads of these keys
        // get "" instead of their default value.
        editor?.putString("message","")
                ?.putString("logistics","")
                ?.putString("commodity","")
                ?.putString("additional","")?.apply()
    }
}
