/*
 * Resets the wallet payment password for the logged-in user. The access token stored in the
 * "register" preferences identifies the account; an SMS code is requested from
 * c_api/User/sendUpdateWalletPasswordSMS; and the code plus a new six-character password go to
 * c_api/User/updateUserWalletPassword. init loads the token and phone from preferences, and
 * setListener wires the buttons. Both requests share the same HttpUtil "sec" header scheme and the
 * same rspCode branching, in which 1002 also opens LoginPassActivity.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.EdittextUtil
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.SendCodeTimerUtil
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.forget_wallet.*
import org.jetbrains.anko.startActivity

/**
 * 忘记支付密码
 */
class ForgetWalletActivity : BaseActivity() {
    /**
     * Only read in init. The token is copied into access_token there, so neither request reads
     * preferences again.
     */
    private var preferences: SharedPreferences?=null
    private var access_token:String=""
    private lateinit var clickutil:ClickUtils

    override fun getLayout(): Int {
       return  R.layout.forget_wallet
    }

    override fun init() {
       showActionBar("修改钱包密码","")

        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)

        preferences=getSharedPreferences("register",Context.MODE_PRIVATE)
        // If no token is stored, getString returns the default, which is access_token's initial
        // empty string, and both requests then send that empty token.
        access_token=preferences?.getString("access_token",access_token)!!

        val phone=preferences?.getString("phone",access_token)

        forget_wallet_phone.setText(phone!!)

        clickutil= ClickUtils()

        // The code field gets 6 with false and the password field 20 with true.
        EdittextUtil.setEditTextInhibitInputSpaChat(forget_wallet_code,6,false)
        EdittextUtil.setEditTextInhibitInputSpaChat(forget_wallet_pass,20,true)
    }


    override fun setListener() {

        wallet_code_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The code is requested only when isFastDoubleClick returns true. The submit
                // button uses the same guard.
                if (clickutil.isFastDoubleClick()){

                    SendCode()
          }
            }

        })

        forget_wallet_error.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                forget_wallet_pass.setText("")
            }

        })

        wallet_forget_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (clickutil.isFastDoubleClick()){

                    modify()

                }
            }

        })
    }

    /**
     * 修改密码
     */
    private fun modify(){

        // Both checks are exact lengths: the code and the new password must each be 6 characters.
        // For example, a 7-character password is rejected here even though the field was given 20
        // in init.
        if (forget_wallet_code.text.length != 6){

            showToast("请输入正确的验证码~")

        }else if (forget_wallet_pass.text.length != 6){

            showToast("请输入6位数字密码~")

        }else{

            // Only the stored token identifies the user in this request; no phone number is sent.
            HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/updateUserWalletPassword"))
                    .putKeyCode("access_token",access_token)
                    .putKeyCode("code",forget_wallet_code.text.toString())
                    .putKeyCode("newPassword",forget_wallet_pass.text.toString())
                    .AskHead("c_api/User/updateUserWalletPassword",object : HttpUtil.OnDataListener{
                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置~")
                        }

                        override fun Success(content: String?) {
                            val gson= Gson()
                            val data=gson.fromJson(content,login_code::class.java)
                            if (data.header.rspCode==0){
                                showToast("密码设置成功~")
                                finish()
                            }else if (data.header.rspCode==401){
                                showToast(data.header.rspMsg)
                            }else if (data.header.rspCode==1002){
                                showToast(data.header.rspMsg)
                                startActivity<LoginPassActivity>()
                            }else{
                                showToast("服务器繁忙，请稍后再试")
                            }
                        }

                    })
        }
    }

    /**
     * 发送验证码
     */
    private fun SendCode(){

        // The timer starts before the request is sent, whatever the reply turns out to be. It uses
        // the login_code drawable and case_text colour.
        SendCodeTimerUtil.myTimer(this@ForgetWalletActivity,wallet_code_button
                ,R.drawable.login_code,"重新获取",R.color.case_text)

        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/sendUpdateWalletPasswordSMS"))
                .putKeyCode("access_token",access_token)
                .AskHead("c_api/User/sendUpdateWalletPasswordSMS",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {

                        showToast("网络错误,请检查网络设置~")

                    }

                    override fun Success(content: String?) {

                        val gson= Gson()
                        val data=gson.fromJson(content,login_code::class.java)

                        // Same branching as modify: 0 confirms, 401 and 1002 show rspMsg, 1002
                        // also opens LoginPassActivity, and any other code shows the busy toast.
                        if (data.header.rspCode==0){

                            showToast("验证码发送成功~")

                        }else if (data.header.rspCode==401){

                            showToast(data.header.rspMsg)

                        }else if (data.header.rspCode==1002){

                            showToast(data.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        }else{

                            showToast("服务器繁忙，请稍后再试")
                        }

                    }


                })

    }
}
