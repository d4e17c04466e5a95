/*
 * Second step of resetting a login password: the screen receives a phone number, lets the user
 * request another SMS code for it, and submits the code with a new password to
 * c_api/User/updatePassword. init reads the phone extra and starts the code button's timer, and
 * setListener wires the buttons. sendCode and revise each build an HttpUtil request whose "sec"
 * header is setMD5 of the same path later passed to AskHead. Replies are parsed by Gson into
 * login_code and branched on header.rspCode.
 */
package com.jalrilor.jalrilor.mian

import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.EdittextUtil
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.SendCodeTimerUtil
import com.jalrilor.jalrilor.util.SomeMonitorEditText
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.forget_activity.*

/**
 * 修改密码
 */
class ForgetPassActivity : BaseActivity() {
    private lateinit var clickutil:ClickUtils
    // Number the reset is for. init sets it once from the intent, and both requests reuse it, so
    // it holds a value before any button can be pressed.
    private var phone:String=""

    override fun getLayout(): Int {
        return R.layout.forget_activity
    }

    override fun init() {
        showActionBar("重置密码", "")

        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)

        // The launching intent must carry a "phone" extra, which ForgetPassCodeActivity supplies
        // when its SMS request succeeds. A missing extra cannot be assigned to this non-null
        // String and fails here.
        phone= intent.getStringExtra("phone")


        forget_phone.setText("验证码已发送至${phone}，请注意查收")

       // The timer starts on the code button straight away because reaching this screen means a
       // code was just sent. sendCode starts it again with the label 重发 instead.
       SendCodeTimerUtil.myTimer(this@ForgetPassActivity,forget_code_button
               ,R.drawable.register_false,"重新获取",R.color.white)

        clickutil=ClickUtils()

        // Both password fields get the same EdittextUtil arguments (16 and true), so the two
        // entries are restricted alike before revise compares them.
        EdittextUtil.setEditTextInhibitInputSpaChat(forget_pass,16,true)
        EdittextUtil.setEditTextInhibitInputSpaChat(forget_again,16,true)

    }


    override fun setListener() {

        forget_code_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The send runs only when isFastDoubleClick returns true. The submit button below
                // uses the same guard.
                if (clickutil.isFastDoubleClick()){
                    sendCode()

                }

            }

        })

        forget_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (clickutil.isFastDoubleClick()){
                    revise()
                }
            }
        })

        forget_pass_error.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                forget_pass.setText("")
            }

        })

        forget_again_error.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                forget_again.setText("")

            }

        })
     // SomeMonitorEditText is given forget_button, the register_true and register_false drawables,
     // and the code field and both password fields.
     SomeMonitorEditText().SetMonitorEditText(forget_button, R.drawable.register_true, R.drawable.register_false,
             forget_code,forget_pass,forget_again)

    }

    /**
     * 复位
     */
    private fun revise(){

        // Checks run in order and stop at the first failure: the code must be exactly 6
        // characters, the password non-empty, both entries equal, then the password at least 6
        // long. For example, code 123456 with password abc typed twice passes the first three
        // checks and is stopped by the length check.
        if (forget_code.text.length != 6){

            showToast("请输入正确的验证码~")

        }else if (forget_pass.text.toString() == ""){

            showToast("请输入您的密码~")

        }else if (forget_pass.text.toString() != forget_again.text.toString()){

            showToast("两次输入密码不一致，请确认~")

        }else if (forget_pass.text.length < 6){

            showToast("请输入6-20位密码~")

        }else{

            // The body sends the phone taken from the intent rather than from any field, so the
            // request names the same number the code was requested for.
            HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/updatePassword"))
                    .putKeyCode("phone",phone)
                    .putKeyCode("code",forget_code.text.toString())
                    .putKeyCode("password",forget_pass.text.toString())
                    .AskHead("c_api/User/updatePassword",object : HttpUtil.OnDataListener{
                        override fun Error(e: String?) {

                            showToast("网络错误,请检查网络设置~")

                        }

                        override fun Success(content: String?) {

                            val gson= Gson()
                            val data=gson.fromJson(content,login_code::class.java)

                            // 0 shows the success toast and closes the screen. 401 shows the
                            // server's own rspMsg. Any other code falls back to a generic failure
                            // toast.
                            if (data.header.rspCode==0){

                                showToast("修改成功，请用新密码登录")
                                finish()
                            }else if(data.header.rspCode==401){

                                showToast(data.header.rspMsg)

                            }else{

                                showToast("密码修改失败，请稍后再试~")
                            }
                        }


                    })
        }

    }

    /**
     * 发送验证码
     */
    private fun sendCode(){

        SendCodeTimerUtil.myTimer(this@ForgetPassActivity,forget_code_button
                ,R.drawable.register_false,"重发",R.color.white)

        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/sendResetPasswordSms"))
                .putKeyCode("phone",phone)
                .AskHead("c_api/User/sendResetPasswordSms",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {

                        showToast("网络错误,请检查网络设置")

                    }

                    override fun Success(content: String?) {

                        val gson= Gson()
                        val data=gson.fromJson(content,login_code::class.java)

                        // Only 0, 100 and 401 produce a toast, so any other rspCode shows nothing.
                        if (data.header.rspCode==0){

                            showToast("验证码已发送")

                        }else if (data.header.rspCode==100){

                            showToast("验证码获取失败，请稍后再试")
                        }else if (data.header.rspCode==401){

                            showToast(data.header.rspMsg)
                        }

                    }

                })

    }
}
