/*
 * Lets the user change the login password by entering the old password and then the new one twice.
 * init sets up the action bar, the preferences, a ClickUtils instance and the three input fields.
 * setListener makes each error icon clear its own field, and makes modify_button validate the
 * inputs before showDialog asks for confirmation. The request goes to the updatePwdByOld endpoint,
 * with the token and all three passwords, only after the user confirms. On success the activity
 * finishes.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.EdittextUtil
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ConfirmDialog
import kotlinx.android.synthetic.main.modify_login.*
import org.jetbrains.anko.startActivity

class ModifyLoginActivity:BaseActivity(){
    private var preferences: SharedPreferences?= null
    /**
     * Must be assigned in init before the button handler reads it, because reading an unassigned
     * lateinit property throws.
     */
    private lateinit var clickutil: ClickUtils
    override fun getLayout(): Int {
        return R.layout.modify_login
    }
    override fun init() {
        showActionBar("登录密码","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        clickutil = ClickUtils()
        // Each field is passed to EdittextUtil with 20 and true. The 20 matches the upper bound
        // given in the new-password toast.
        EdittextUtil.setEditTextInhibitInputSpaChat(modify_pass,20,true)
        EdittextUtil.setEditTextInhibitInputSpaChat(modify_new_pass,20,true)
        EdittextUtil.setEditTextInhibitInputSpaChat(modify_again_pass,20,true)
    }



    override fun setListener() {
        modify_error.setOnClickListener {
            modify_pass.setText("")
        }
        modify_new_error.setOnClickListener {
            modify_new_pass.setText("")
        }
        modify_again_error.setOnClickListener {
            modify_again_pass.setText("")
        }
        modify_button.setOnClickListener {
            // Validation runs only when isFastDoubleClick returns true; otherwise the tap does
            // nothing.
            if (clickutil.isFastDoubleClick()){
                // Checks stop at the first failure: an empty old password, then a new password
                // shorter than 6 characters (so "abc12", with 5, is rejected), then a confirmation
                // that differs from the new password. The old password only has to be non-empty
                // here.
                if(modify_pass.text.toString()==""){
                    showToast("请输入原密码~")
                }else if(modify_new_pass.text.length<6){
                    showToast("请输入6-20位新密码~")
                }else if(modify_again_pass.text.toString()!=modify_new_pass.text.toString()){
                    showToast("两次输入密码不一致，请确认~")
                }else{
                    showDialog() }
            }

        }
    }

    fun showDialog(){
        // The token is read when the dialog is built. If the preferences call yields null, s is
        // null and confirming sends nothing.
        val s=preferences?.getString("access_token", "")
        val dialog= ConfirmDialog(this, "温馨提示", "您是否确认修改密码，确认后，您下次要用新密码登录", "取消", "确定")
        dialog.show()
        dialog.setClicklistener(object :ConfirmDialog.ClickListenerInterface{
            override fun doCancel() {
                dialog.dismiss()
            }
            // The dialog is dismissed first. The three field values are read when the user
            // confirms, not when the dialog opened.
            override fun doConfirm() {

                dialog.dismiss()
                s?.let {
                    HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/updatePwdByOld"))
                            .putKeyCode("access_token", it)
                            .putKeyCode("password",modify_pass.text.toString())
                            .putKeyCode("new_password",modify_new_pass.text.toString())
                            .putKeyCode("again_password",modify_again_pass.text.toString())
                            .AskHead("c_api/User/updatePwdByOld",object :HttpUtil.OnDataListener{
                                override fun Success(content: String?) {
                                    val bean=Gson().fromJson(content,login_code::class.java)
                                    // On 0 the activity closes. A 401 shows the server's message,
                                    // and a 1002 also opens LoginPassActivity. Any other code
                                    // keeps the screen open and shows a generic toast.
                                    if (bean.header.rspCode==0){
                                        showToast("修改成功")
                                        finish()
                                    }else if(bean.header.rspCode==401){
                                        showToast(bean.header.rspMsg)
                                    }else if(bean.header.rspCode==1002){
                                        showToast(bean.header.rspMsg)
                                        startActivity<LoginPassActivity>()
                                    }else{
                                        showToast("服务器繁忙，请稍后再试")
                                    }

                                }

                                // A network failure leaves the entered passwords in place, so the
                                // user can press the button and confirm again.
                                override fun Error(e: String?) {
                                    showToast("网络错误,请检查网络设置~")
                                }

                            })
                }
            }
        })
    }

}
