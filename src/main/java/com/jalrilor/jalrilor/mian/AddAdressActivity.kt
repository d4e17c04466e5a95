/*
 * Creates or edits a pickup address and saves it through the addOrUpdatePickGoodsAddress endpoint.
 * In init the "key" intent extra picks the mode: edit mode fills the form from extras and keeps
 * address_id, and new mode starts blank. The region text comes from a List<Info> EventBus event
 * and the token comes from SharedPreferences in onResume. The save button runs postAdress, which
 * validates the form and calls editAdress or addAdress. On success an EventAdress is posted on the
 * default bus and the activity finishes.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.AddAdress
import com.jalrilor.jalrilor.Bean.EventAdress
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.addadress_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast
import org.jetbrains.anko.startActivity

class AddAdressActivity : BaseActivity() {


    private lateinit var preferences:SharedPreferences
    /**
     * Stays empty until onResume reads it; every save request sends whatever value it holds at
     * that moment.
     */
    private var access_token = ""
    /**
     * 0 means edit an existing address and any other value means add a new one; the extra defaults
     * to 0, so an intent without "key" opens in edit mode.
     */
    private var key = 0
    /**
     * city, area and county hold the three region levels in order and are sent as province_name,
     * city_name and area_name.
     */
    private var city = ""
    private var area = ""
    private var county = ""
    /**
     * Stays 0 in new mode; only editAdress sends it.
     */
    private var address_id = 0
    private lateinit var clickutil: ClickUtils

    override fun getLayout(): Int {
        return R.layout.addadress_activity
    }

    override fun init() {
        // Registered here and unregistered in onDestroy, so region lists are delivered only while
        // this activity exists.
        EventBus.getDefault().register(this)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        key = intent.getIntExtra("key",0)
        if(key==0){
            showActionBar("编辑地址","")
            addadress_name.setText(intent.getStringExtra("ware_name"))
            addadress_phone.setText(intent.getStringExtra("ware_phone"))
            // In edit mode the province, city and area extras fill city, area and county, and the
            // label joins them with no separator, e.g. "A"+"B"+"C" shows "ABC".
            city = intent.getStringExtra("province")
            area = intent.getStringExtra("city")
            county = intent.getStringExtra("area")
            addadress_adress.text = city+area+county
            addadress_street.setText(intent.getStringExtra("ware_adress"))
            address_id = intent.getIntExtra("address_id",0)
            val is_default = intent.getIntExtra("is_default",0)
            // Only the value 1 checks the default box; any other value leaves the checkbox as the
            // layout sets it.
            if(is_default==1){
                addadress_check.isChecked = true
            }
        }else{
            showActionBar("新增地址","")
        }
        clickutil = ClickUtils()
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume rather than once in init, so a token saved while another screen was
        // in front is used by the next save.
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        access_token = preferences.getString("access_token", "")

    }

    override fun setListener() {
        addadress_adress.setOnClickListener {
            if(clickutil.isFastDoubleClick()){
                // Opens CityActivity with key 1; the region label itself is set only by onEvent or
                // by the edit-mode extras.
                startActivity<CityActivity>("key" to 1)
            }

        }
        addadress_button.setOnClickListener {
            if(clickutil.isFastDoubleClick()){
                postAdress()
            }
        }
    }

    private fun postAdress() {
        // Checks run in order and stop at the first failure, each with its own toast: empty name,
        // name over 6 characters, phone not exactly 11 characters, no region, empty street. The
        // phone check counts characters only, so "1380013800" (10 characters) fails while any 11
        // characters pass.
        if(addadress_name.text.toString()==""){
            showToast("请添加联系人姓名~")
        }else  if(addadress_name.text.length>6){
            showToast("请输入6位以内联系人姓名~")
        }else  if(addadress_phone.text.length!=11){
            showToast("请输入11位手机号码~")
        }else  if(addadress_adress.text.toString()==""){
            showToast("请选择提货地址~")
        }else if(addadress_street.text.toString()==""){
            showToast("请输入详细地址~")
        }else{
            // The checkbox becomes is_default 1 or 0, which is sent as the string "1" or "0".
            var is_default = 0
            if(addadress_check.isChecked){
                is_default = 1
            }
            val street = addadress_street.text.toString()
            if(key==0){
                editAdress(address_id,is_default,street)
            }else{
                addAdress(is_default,street)
            }
        }
    }

    private fun editAdress(address_id: Int, is_default: Int, street: String) {
        // Only the edit path checks connectivity before sending; addAdress sends at once and
        // relies on its Error callback.
        if(!NetUtil.isNetworkAvailable(this)){
            toast("网络不可用~请检查您的网络~")
        }else{
            HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/addOrUpdatePickGoodsAddress"))
                    .putKeyCode("access_token",access_token)
                    .putKeyCode("address_id",address_id.toString())
                    .putKeyCode("contact_name",addadress_name.text.toString())
                    .putKeyCode("contact_phone",addadress_phone.text.toString())
                    .putKeyCode("province_name",city)
                    .putKeyCode("city_name",area)
                    .putKeyCode("area_name",county)
                    .putKeyCode("detail_address",street)
                    .putKeyCode("is_default",is_default.toString())
                    .AskHead("c_api/User/addOrUpdatePickGoodsAddress",object : HttpUtil.OnDataListener{
                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content,AddAdress::class.java)
                            // rspCode 0 is success. 401 shows the server's message and keeps the
                            // form. 1002 shows the message, opens LoginPassActivity and closes
                            // this screen. Any other code gets a generic busy toast.
                            if(bean.header.rspCode==0){
                                showToast("地址已修改成功~")
                                // Posts an EventAdress whose only filled values are 1, the
                                // address_id from the reply and the phone typed here, then closes
                                // the screen.
                                EventBus.getDefault().post(EventAdress(1,bean.body.address_id,0,"","","","0",0,"","",addadress_phone.text.toString(),"",""))
                                finish()
                            }else if(bean.header.rspCode==401){
                                showToast(bean.header.rspMsg)
                            }else if(bean.header.rspCode==1002){
                                showToast(bean.header.rspMsg)
                                startActivity<LoginPassActivity>()
                                finish()
                            }else{
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }

                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~~")
                        }
                    })
        }
    }

    private fun addAdress(is_default: Int,street: String) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/addOrUpdatePickGoodsAddress"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("contact_name",addadress_name.text.toString())
                .putKeyCode("contact_phone",addadress_phone.text.toString())
                .putKeyCode("province_name",city)
                .putKeyCode("city_name",area)
                .putKeyCode("area_name",county)
                .putKeyCode("detail_address",street)
                .putKeyCode("is_default",is_default.toString())
                .AskHead("c_api/User/addOrUpdatePickGoodsAddress",object : HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content,AddAdress::class.java)
                        if(bean.header.rspCode==0){
                            showToast("地址已添加~")
                            EventBus.getDefault().post(EventAdress(1,bean.body.address_id,0,"","","","0",0,"","",addadress_phone.text.toString(),"",""))
                            finish()
                        }else if(bean.header.rspCode==401){
                            showToast(bean.header.rspMsg)
                        }else if(bean.header.rspCode==1002){
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event:List<Info>) {
        city = event[0].name
        area = event[1].name
        county = event[2].name
        addadress_adress.text = city + area + county
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init.
        EventBus.getDefault().unregister(this)
    }

}
