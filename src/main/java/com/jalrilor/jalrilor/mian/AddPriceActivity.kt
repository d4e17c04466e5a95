/*
 * Creates a price-raise order for an existing order and hands it to PayActivity for payment. init
 * loads SharedPreferences and registers on the default EventBus. The button runs post, which
 * validates the amount and sends order_id, price and remark to createRaisePriceOrder. On success
 * PayActivity opens on top with the raise id, the balance and the raise price. This screen closes
 * itself only when the String "pay" arrives on the bus.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.AddPrice
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.addprice_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class AddPriceActivity : BaseActivity() {
    private lateinit var clickutil: ClickUtils
    private lateinit var preferences: SharedPreferences

    override fun getLayout(): Int {
        return R.layout.addprice_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("增加费用","")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        EventBus.getDefault().register(this)
        clickutil = ClickUtils()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        // Any other String event is ignored.
        if (string.equals("pay")) {
            finish()
        }
    }

    override fun setListener() {
        addprice_button.setOnClickListener {
            if(clickutil.isFastDoubleClick()){
                post()
            }
        }
    }

    private fun post() {
        // Rejects empty text and anything that does not parse to a positive Double. "abc" becomes
        // 0.0 and fails, "-5" and "0" fail, and "0.01" passes. The original text, not the parsed
        // number, is sent as price.
        if (addprice_pay.text.toString()==""||(addprice_pay.text.toString().toDoubleOrNull()?:0.0)<=0){
            showToast("请输入正确加价金额~")
        }else{
            // The token is read from preferences at send time, not in init, so a token stored
            // after this screen opened is used.
            val access_token = preferences.getString("access_token", "")
            // Falls back to 0 when the intent has no order_id.
            val order_id = intent.getIntExtra("order_id",0)
            HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/Order/createRaisePriceOrder"))
                    .putKeyCode("access_token",access_token)
                    .putKeyCode("order_id",order_id.toString())
                    .putKeyCode("price",addprice_pay.text.toString())
                    .putKeyCode("remark",addprice_edit.text.toString())
                    .AskHead("c_api/Order/createRaisePriceOrder",object : HttpUtil.OnDataListener{
                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content,AddPrice::class.java)
                            // Only rspCode 0 leads to payment. 401 and 1002 show the server's
                            // message, and 1002 also opens LoginPassActivity while leaving this
                            // screen open. Other codes get a generic toast.
                            if(bean.header.rspCode==0){
                                startActivity<PayActivity>("raise_id" to bean.body.raise_id,"balance" to bean.body.balance,"raise_price" to bean.body.raise_price)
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
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so "pay" events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

}
