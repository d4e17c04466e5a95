/*
 * Second registration step: it shows the phone number that RegisterPhoneActivity saved under
 * "phone" in the "register" preferences. It runs a 60-second resend countdown and takes the
 * entered code from the IdentifyingCodeView once input is complete. On "next" it saves the code as
 * "code" in the same preferences, opens RegisterActivity and finishes.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.os.CountDownTimer

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.common.IdentifyingCodeView
import com.jalrilor.jalrilor.common.StatusBarUtils

import kotlinx.android.synthetic.main.registercode_activity.*
import org.jetbrains.anko.startActivity

class RegisterCodeActivity :BaseActivity() {

    private var preferences : SharedPreferences? = null
    private var editor : SharedPreferences.Editor? = null
    /**
     * Set only when the code view reports complete input, so it stays null until then.
     */
    private var code : String? = null

    override fun getLayout(): Int =R.layout.registercode_activity

    override fun init() {
        showActionBar("手机注册","")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.home_style)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        val phone = preferences?.getString("phone","")
        register_title.text = "验证码已发送至" + phone
        myTimer()

    }

    private fun myTimer() {
        // 60000 ms total with a tick every 1000 ms. Integer division turns a remaining 59400 ms
        // into "59", giving a countdown from about 60 to 1.
        val timer = object : CountDownTimer(60000,1000){
            override fun onFinish() {
                // Re-enables the timer view and restores its label once the countdown ends.
                register_timer.isEnabled = true
                register_timer.text = "获取验证码"
            }
            override fun onTick(millisUntilFinished: Long) {
                register_timer.text = (millisUntilFinished / 1000).toString()+"s"+"后重新获取"
            }
        }
        timer.start()
    }

    override fun setListener() {
        recode_next?.setOnClickListener {
            if (code.isNullOrEmpty()){
                showToast("请输入验证码")
            }else{
                // commit writes synchronously, so the code is stored before RegisterActivity
                // starts.
                editor?.putString("code",code)?.commit()
                startActivity<RegisterActivity>()
                finish()
            }
        }
        icv?.setInputCompleteListener(object : IdentifyingCodeView.InputCompleteListener{
            override fun deleteContent() {

            }

            override fun inputComplete() {
                code = icv!!.textContent
            }
        })
    }

}
