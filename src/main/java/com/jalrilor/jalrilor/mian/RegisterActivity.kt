/*
 * Registration screen that gathers a phone number, SMS code, password and a picked location, adds
 * the user type, invite code and user name passed in by the launching Intent, and posts them to
 * the register endpoint. init reads the extras and limits the inputs, and setListener wires the
 * buttons. The location comes back through onActivityResult and fills city, area and county, which
 * Register later sends. Every request sets a "sec" header to the MD5 of the same path given to
 * AskHead. A successful registration posts Event("sus") on EventBus and closes the screen.
 */
package com.jalrilor.jalrilor.mian

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Event
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.Bean.Link
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.EdittextUtil
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.SendCodeTimerUtil
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.register_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * The activity is its own checked-change listener so register_pass_box can toggle password
 * visibility through onCheckedChanged.
 */
class RegisterActivity: BaseActivity(), CompoundButton.OnCheckedChangeListener {
    override fun getLayout(): Int {
        return R.layout.register_activity
    }
    private lateinit var clickutil: ClickUtils
    //type 身份  市  区 城区 邀请码
    private var userType:Int = 0
    /**
     * These three hold the picked location, in the order city, area, county, and Register sends
     * them under the keys Province, City and Area.
     */
    private var city:String = ""
    private var area:String = ""
    private var county:String = ""
    private var beinvitecode:String = ""
    private var userName:String = ""
    override fun init() {
        showActionBar("注册", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        // The password field starts out visible, and onCheckedChanged switches it between visible
        // and hidden afterwards.
        register_password.transformationMethod = HideReturnsTransformationMethod.getInstance() //设置EditText文本为可见的
        register_text.text = Html.fromHtml("请阅读以下协议<font color='#2A58B4'>《微活平台协议》</font>")
        clickutil = ClickUtils()
        /**
         * 限制输入长度：手机号11位，密码20位
         */
        EdittextUtil.setEditTextInhibitInputSpaChat(register_phone, 11, false)
        // The 20-character cap is set here by the input helper, which is why Register checks only
        // the 6-character minimum.
        EdittextUtil.setEditTextInhibitInputSpaChat(register_password, 20, true)
        // beinvitecode and userName are non-null Strings, so the launching Intent must supply both
        // extras or this assignment fails at runtime.
        beinvitecode = intent.getStringExtra("beinvitecode")
        userType = intent.getIntExtra("userType", 0)
        userName = intent.getStringExtra("userName")
    }

    override fun setListener() {
        register_code_button.setOnClickListener {
            // Each handler here runs its action only when clickutil.isFastDoubleClick() returns
            // true.
            if (clickutil.isFastDoubleClick()){
                SendCode()
            }
        }
        register_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                Register()
            }
        }
        register_text.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                jvmpLink()
            }
        }
        register_pass_box.setOnCheckedChangeListener(this)
        register_adress.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                // This overwrites the activity's own intent property, so getIntent() returns the
                // CityActivity Intent from now on.
                intent = Intent(this, CityActivity::class.java)
                intent!!.putExtra("key", 3)
                // Request code 11112 must match the check in onActivityResult, or the chosen
                // location is never read.
                startActivityForResult(intent, 11112)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11112 && resultCode == Activity.RESULT_OK) {
            // The result must hold at least three Info entries in city, area, county order. For
            // example, names "A", "B" and "C" set the label to "ABC".
            val list = data!!.getSerializableExtra("cityDate") as List<Info>
            city = list[0].name
            area = list[1].name
            county = list[2].name
            register_adress.text = city + area + county
        }
    }
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked){
            // Both branches move the cursor to the end after swapping the transformation and warn
            // when fewer than 6 characters are typed.
            register_password.transformationMethod = HideReturnsTransformationMethod.getInstance() //设置EditText文本为可见的
            // Changing the transformation method can reset the cursor, so the selection is put
            // back at the end of the text.
            register_password.setSelection(register_password.text.toString().length)
            if (register_password.text.length<6){
                toast("请输入6-20位密码")
            }
        }else{
            register_password.transformationMethod = PasswordTransformationMethod.getInstance()//设置EditText文本为隐藏的
            register_password.setSelection(register_password.text.toString().length)
            if (register_password.text.length<6){
                toast("请输入6-20位密码")
            }
        }
    }


    /**
     * 网络请求
     */
    //平台协议
    private fun jvmpLink(){
        // The header is the MD5 of the endpoint path, and it must be set before AskHead sends the
        // request.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/userProtocols"))
                .AskHead("c_api/User/userProtocols", object :HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val LoginBean: Link? = Gson().fromJson(content, Link::class.java)
                        // The agreement page opens only when rspCode is 0, and any other reply is
                        // ignored without a message.
                        if (LoginBean != null && LoginBean.header.rspCode==0){
                            startActivity<ShowInformationActivity>("link" to LoginBean.body.link)
                        }
                    }
                })
    }
    /**
     * 发送验证码
     */
    private fun SendCode(){
        // Only the length is checked, so any 11 characters the input filter allows will be sent.
        if (register_phone.text.length != 11){
            showToast("请输入11位手机号")
            return
        }
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/sendRegisterSms"))//Key值sec，这里设置一个key
                .putKeyCode("phone", register_phone.text.toString())
                .AskHead("c_api/User/sendRegisterSms", object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                    override fun Success(content: String?) {
                        val LoginBean: login_code = Gson().fromJson(content, login_code::class.java)
                        // Codes 0, 100 and 401 each get a message, and any other rspCode is
                        // silently ignored.
                        if (LoginBean.header.rspCode==0){//验证码发送成功
                            showToast("验证码已发送")
                            // The countdown on register_code_button starts only after the server
                            // confirms the send.
                            SendCodeTimerUtil.myTimer(this@RegisterActivity, register_code_button, R.drawable.login_code, "重新获取", R.color.case_text)
                        }else if (LoginBean.header.rspCode==100){
                            showToast("验证码获取失败，请稍后再试")
                        }else if (LoginBean.header.rspCode==401){
                            showToast(LoginBean.header.rspMsg)
                        }
                    }
                })
    }
    /**
     * 注册接口
     */
    private fun Register(){
        // The checks run in order and the first failure shows its toast and stops. For example, a
        // 10-digit phone with an empty code reports only the phone error. The network check comes
        // last.
        if (register_adress.text.toString() == ""){
            showToast("请选择您的所在地")
            return
        }
        //判断手机号码
        if (register_phone.text.length != 11){
            showToast("请输入11位手机号")
            return
        }
        // The code must be exactly 6 characters long, and its content is not checked here.
        if (register_code.text.length != 6){
            showToast("验证码输入错误,请重新输入~")
            return
        }
        if (register_password.text.length < 6){
            showToast("请输入6-20位密码")
            return
        }
        if (!register_box.isChecked){
            showToast("请阅读微活平台协议")
            return
        }
        if(!NetUtil.isNetworkAvailable(this)) {
            toast("网络异常~请检查您的网络~")
            return
        }
        // Province, City and Area carry city, area and county, so they stay empty until a location
        // has been picked.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/register_v210"))//Key值sec，这里设置一个key
                .putKeyCode("phone", register_phone.text.toString())
                .putKeyCode("userName", userName)
                .putKeyCode("code", register_code.text.toString())
                .putKeyCode("password", register_password.text.toString())
                .putKeyCode("userType",userType.toString())
                .putKeyCode("beinvitecode",beinvitecode)
                .putKeyCode("Province",city)
                .putKeyCode("City",area)
                .putKeyCode("Area",county)
                .AskHead("c_api/User/register_v210", object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                    override fun Success(content: String?) {
                        val LoginBean: login_code = Gson().fromJson(content, login_code::class.java)
                        // On success, Event("sus") is posted before finish() so subscribers are
                        // notified. A 401 shows the server's rspMsg, and any other code shows a
                        // generic busy message.
                        if (LoginBean.header.rspCode==0){//注册成功
                            showToast("注册成功,请登录~")
                            EventBus.getDefault().post(Event("sus"))
                            finish()
                        }else if (LoginBean.header.rspCode==401){
                            showToast(LoginBean.header.rspMsg)
                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }})
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
