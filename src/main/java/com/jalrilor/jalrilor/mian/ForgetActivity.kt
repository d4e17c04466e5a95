/*
 * Resets the account password using a verification code sent to the user's phone. Tapping
 * forget_code checks for an 11-character phone, starts a 60-second lockout on the button and asks
 * the server to text a code. Tapping forget_post validates the form and sends the phone, code and
 * new password in one signed request. Each request signs its sec header from a fixed string that
 * ends in its own endpoint URL. A successful reset closes the screen so the user returns to log
 * in.
 */
package com.jalrilor.jalrilor.mian

import android.os.CountDownTimer
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Code
import com.jalrilor.jalrilor.Bean.register
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog
import kotlinx.android.synthetic.main.forget_activity.*

class ForgetActivity : BaseActivity() {
    // Loading dialog used only by the password update request; the code request shows none.
    private var dialog:CustomDialog?=null
    override fun getLayout(): Int = R.layout.forget_activity

    override fun init() {
        showActionBar("找回密码","")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.home_style)
        dialog= CustomDialog(this,R.style.CustomDialog)
    }

    override fun setListener() {
        forget_code.setOnClickListener {
            // Length is the only check, so any 11 characters pass. The timer starts before the
            // send result is known, so the button stays locked even if sending fails.
            if(forget_phone.text.length!=11){
                showToast("请输入正确的手机号")
            }else{
                myTimer()
                ShowCode()
            }
        }
        forget_post.setOnClickListener {
            Post()
        }
    }

    private fun Post() {
        val phone = forget_phone.text.toString()
       val  code = forget_yanzheng.text.toString()
       val password = forget_pass.text.toString()
        val again = forget_again.text.toString()
        // Checks run in order and stop at the first failure: phone length, then empty code, then
        // password match. An empty new password with an empty confirmation passes the match check.
        if(phone.length!=11){
            showToast("手机号输入错误")
        }else if(code==""){
            showToast("验证码不能为空")
        }else if(password!=again){
            showToast("请再次确认密码")
        }else{
            dialog?.show()
            val signSource = "YOUR_APP_SECREThttps://api.orders.example/customer/Cusers/updatepassword"
            val md5 = MD5Util.encrypt(signSource)
            HttpUtil.setBase_Url("https://api.orders.example/customer/Cusers/")
                    .putHead("sec",md5)
                    .putKeyCode("phoneNo",phone)
                    .putKeyCode("rePwdCode",code)
                    .putKeyCode("newPassword",password)
                    .AskHead("updatepassword",object :HttpUtil.OnDataListener{
                        override fun Error(message: String?) {
                            showToast("服务器繁忙")
                            dialog?.hide()
                        }

                        override fun Success(content: String?) {
                            // The register bean's header carries rspCode and rspMsg; 0 means the
                            // password was changed.
                            val register =Gson().fromJson<register>(content,register::class.java)
                            if(register.header.rspCode==0){
                                showToast("修改成功,请登录~~")
                                // finish returns to the previous screen, and the dialog hide below
                                // still runs after it.
                                finish()
                            }else{
                                showToast(register.header.rspMsg)
                            }
                            dialog?.hide()
                        }

                    })
        }
    }

    private fun ShowCode() {
        val phone = forget_phone.text.toString()
        // Checks the length again, even though the click handler has already checked it.
        if(phone.length!=11){
            showToast("手机号输入错误")
        }else{
            // Signed the same way as the update request, but over this endpoint's URL.
            val signSource = "YOUR_APP_SECREThttps://api.orders.example/customer/Cusers/sendrepwdcode"
            val md5 = MD5Util.encrypt(signSource)
            HttpUtil.setBase_Url("https://api.orders.example/customer/Cusers/")
                    .putHead("sec",md5)
                    .putKeyCode("phoneNo",phone)
                    .AskHead("sendrepwdcode",object :HttpUtil.OnDataListener{
                        // Failure only shows a toast; the countdown that has already started keeps
                        // running.
                        override fun Error(message: String?) {
                            showToast("服务器繁忙")
                        }

                        override fun Success(content: String?) {
                            val code = Gson().fromJson<Code>(content,Code::class.java)
                            if(code.header.rspCode==0){
                                showToast("验证码已发送")
                            }else{
                                showToast(code.header.rspMsg)
                            }
                        }

                    })
        }
    }
    //计时器更新验证码
    private fun myTimer() {
        // 60000 ms in total with a tick every 1000 ms; each tick shows the whole seconds left, so
        // 42500 ms left shows "42s后重新获取".
        val timer1 = object : CountDownTimer(1000 * 60, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                forget_code.setText((millisUntilFinished / 1000).toString() + "s后重新获取")
            }
            override fun onFinish() {
                forget_code.isEnabled = true
                forget_code.setText("获取验证码")
            }
        }
        // Disabled before the timer starts so a second tap cannot start another timer or request;
        // onFinish enables it again.
        forget_code.isEnabled = false
        timer1.start()
    }

}
