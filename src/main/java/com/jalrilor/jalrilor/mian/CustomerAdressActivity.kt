/*
 * Edits a customer's service address, elevator and floor details, name and phone. The form may be
 * prefilled from a CustomerInfo JSON string passed in the "date" extra. The region is chosen in
 * CityActivity and comes back as an EventBus List<Info> handled by onEvent. On confirm, post()
 * validates the fields, posts a CustomerInfo on EventBus, stores it as JSON under "message" in the
 * "register" preferences and finishes. The EventBus registration made in init is undone in
 * onDestroy.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.CustomerInfo
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ForbidEmojiEditText

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class CustomerAdressActivity:BaseActivity(){
    /**
     * 用共享参数保存数据
     */
    private var preferences: SharedPreferences? = null
    /**
     * Obtained from preferences in init and written only in post.
     */
    private var editor: SharedPreferences.Editor? = null
    /**
     * These three fields hold the region levels in order: city gets the province, area the city
     * and county the area. post passes them to CustomerInfo in that same order.
     */
    private var city=""
    private var area=""
    private var county=""
    /**
     * 2 means no choice yet, 1 means there is an elevator and 0 means there is none. post rejects
     * 2.
     */
    private var is_elevator=2
    /**
     * Assigned at the end of init. The click listeners read it, so they must not fire before init
     * has run.
     */
    private lateinit var clickutil: ClickUtils
    override fun getLayout(): Int {return R.layout.customer_activity }
    override fun init() {
        EventBus.getDefault().register(this)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        showActionBar("客户信息","")
        var date:String?=""
        // date stays "" when there is no intent and becomes null when the extra is absent. Both
        // cases skip the prefill below.
        if(intent!=null){
            date=intent.getStringExtra("date")
        }
        if(date!=null&& date!=""){
            var bean = Gson().fromJson(date, CustomerInfo::class.java)
            city=bean.province
            area=bean.city
            county=bean.area
            findViewById<TextView>(R.id.customer_city).text=bean.province+ bean.city+bean.area
            findViewById<ForbidEmojiEditText>(R.id.customer_street).setText(bean.address)
            // The flag is copied so that post's validation sees the prefilled choice. A value of 0
            // also reveals the floor row, and any value other than 0 or 1 leaves both radio
            // buttons unchecked.
            is_elevator=bean.is_elevator()
            if(bean.is_elevator()==0){
                findViewById<RadioButton>(R.id.customer_box2).isChecked=true
                findViewById<LinearLayout>(R.id.customer_floor_lin).visibility= View.VISIBLE
            }else if (bean.is_elevator()==1){
                findViewById<RadioButton>(R.id.customer_box1).isChecked=true
            }
            // The floor text is filled in whatever the elevator flag is.
            findViewById<EditText>(R.id.customer_floor).setText(bean.floor_num)
            findViewById<ForbidEmojiEditText>(R.id.customer_name).setText(bean.realName)
            findViewById<EditText>(R.id.customer_phone).setText(bean.mobile)
        }
        clickutil= ClickUtils()
    }

    override fun setListener() {
        findViewById<TextView>(R.id.customer_city).setOnClickListener {
            if(clickutil.isFastDoubleClick()){
                // CityActivity is opened with "key" set to 1. The chosen region arrives through
                // onEvent.
                startActivity<CityActivity>("key" to 1)
            }
        }
        /**
         * 监听电梯单选框
         */
        findViewById<RadioGroup>(R.id.customer_rg).setOnCheckedChangeListener { radioGroup, checkid ->
            when(checkid){
                // Choosing "elevator" hides the floor row and clears the floor text, so no stale
                // floor is saved alongside is_elevator 1.
                R.id.customer_box1->{
                    findViewById<LinearLayout>(R.id.customer_floor_lin).visibility= View.GONE
                    findViewById<View>(R.id.customer_line).visibility= View.GONE
                    is_elevator=1
                    findViewById<EditText>(R.id.customer_floor).setText("")
                }
                R.id.customer_box2->{
                    findViewById<LinearLayout>(R.id.customer_floor_lin).visibility= View.VISIBLE
                    findViewById<View>(R.id.customer_line).visibility= View.VISIBLE
                    is_elevator=0
                }
            }
        }
        //点击确定
        findViewById<Button>(R.id.customer_button).setOnClickListener {
            if(clickutil.isFastDoubleClick()){
                post()
            }
        }
    }

    /**
     * 保存数据
     */
    private fun post(){
        if(findViewById<TextView>(R.id.customer_city).text.toString()==""){
            showToast("请选择服务地区~")
            return
        }
        if(findViewById<ForbidEmojiEditText>(R.id.customer_street).text.toString()==""){
            showToast("请输入详细地址~")
            return
        }
        if(is_elevator==2){
            showToast("请选择有否有电梯~~")
            return
        }
        //如果没电梯就需要填写楼层信息
        if(is_elevator==0){
            // Without an elevator, the floor must be non-empty and between 1 and 998: "0" and
            // "999" are rejected and "5" passes. Because || short-circuits, toInt is reached only
            // for non-empty text.
            if(findViewById<EditText>(R.id.customer_floor).text.toString()==""||findViewById<EditText>(R.id.customer_floor).text.toString().toInt()==0||findViewById<EditText>(R.id.customer_floor).text.toString().toInt()>=999){
                showToast("请填写正确的楼层信息~~")
                return
            }
        }
        if(findViewById<ForbidEmojiEditText>(R.id.customer_name).text.toString()==""||findViewById<ForbidEmojiEditText>(R.id.customer_name).text.length==0){
            showToast("请填写客户姓名~~")
            return
        }
        // Only the length of the phone number is checked, and it must be exactly 11 characters.
        if(findViewById<EditText>(R.id.customer_phone).text.length!=11){
            showToast("请填写11位手机号码~~")
            return
        }
        // The floor text is included even when it is empty, as in the elevator case.
        var json= CustomerInfo(city,area,county,findViewById<ForbidEmojiEditText>(R.id.customer_street).text.toString(),is_elevator,findViewById<EditText>(R.id.customer_floor).text.toString(),findViewById<ForbidEmojiEditText>(R.id.customer_name).text.toString(),findViewById<EditText>(R.id.customer_phone).text.toString())
        // The object is posted to subscribers before it is saved and before the screen finishes.
        EventBus.getDefault().post(json)
        //转成json字符串
        var json2= Gson().toJson(json)
        /**
         * 存储在register文件中
         */
        editor?.putString("message", json2)?.commit()
        // commit writes synchronously and replaces any earlier "message" value in the "register"
        // file.
        finish()
    }
    /**
     * 接受数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: List<Info>){
        city=event[0].name
        area=event[1].name
        county=event[2].name
        findViewById<TextView>(R.id.customer_city).text=city+area+county
    }
    /**
     * 取消订阅
     */
    override fun onDestroy() {
        // Pairs with the register call in init, so this activity stops receiving region events
        // once it is destroyed.
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
