/*
 * First step of resetting a login password: takes the user's phone number, asks
 * c_api/User/sendResetPasswordSms to send a code to it, and on success hands the number to
 * ForgetPassActivity. setListener wires the input watcher, the clear button and the send button.
 * sendCode builds the HttpUtil request, whose "sec" header is setMD5 of the request path, and
 * branches on the parsed rspCode.
 */
package com.jalrilor.jalrilor.mian

import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.SomeMonitorEditText
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.forgetpass_activity.*
import org.jetbrains.anko.startActivity

/**
 * 验证手机号码
 */
class ForgetPassCodeActivity : BaseActivity() {
    private lateinit var clickutil:ClickUtils

    override fun getLayout(): Int {
        return R.layout.forgetpass_activity
    }

    override fun init() {
        showActionBar("重置密码", "")

        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)

        clickutil= ClickUtils()
    }


    override fun setListener() {

        //监听输入框

        SomeMonitorEditText().SetMonitorEditText(forget_code_send, R.drawable.register_true, R.drawable.register_false,
                forget_code_phone)

        //删除输入框数据
        forget_code_error.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                forget_code_phone.setText("")
            }

        })


        //发送验证码
        forget_code_send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (clickutil.isFastDoubleClick()){

                    // Only the length is checked: any 11 characters pass on to sendCode, while a
                    // 10-character entry only shows the toast.
                    if (forget_code_phone.text.length != 11){

                        showToast("请您输入11位手机号")

                    }else{

                        sendCode()
                    }
                }

            }

        })

    }

    /**
     * 发送验证码
     */
    private fun sendCode(){

        // Here the phone comes from the text field, and no timer is started on the send button.
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/sendResetPasswordSms"))
                .putKeyCode("phone",forget_code_phone.text.toString())
                .AskHead("c_api/User/sendResetPasswordSms",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {

                        showToast("网络错误,请检查网络设置")

                    }

                    override fun Success(content: String?) {

                        val gson= Gson()
                        val data=gson.fromJson(content,login_code::class.java)

                        if (data.header.rspCode==0){

                            showToast("验证码已发送")

                            // The number is read from the field again when the reply arrives and
                            // is passed as the "phone" extra that ForgetPassActivity requires.
                            // finish then removes this screen, so going back does not return to
                            // it.
                            startActivity<ForgetPassActivity>("phone" to forget_code_phone.text.toString())

                            finish()

                        }else if(data.header.rspCode==401){

                            showToast(data.header.rspMsg)

                        }else{

                            showToast("验证码获取失败，请稍后再试")
                        }

                    }


                })
    }
}
