/*
 * Shows the list of price raises for one order, fetched from the server when the screen is set up.
 * init reads the saved userId and the intent's orderid, signs the request, shows the loading
 * dialog and calls the raisePriceList endpoint through HttpUtil. The Success callback parses the
 * JSON with Gson, copies each entry into a fareitem and binds them to the ListView through a
 * HomeBaseAdapter held in the adapter field. Error and non-zero response codes end in a toast, and
 * code 1002 also clears the login flag and opens LoginActivity.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.ViewStub
import android.widget.ListView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.fare
import com.jalrilor.jalrilor.Bean.fareitem
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class FareActivity: BaseActivity(){
    /**
     * Nullable so every use goes through ?. and it is created in init before any request is made.
     */
    var dialog: CustomDialog?=null
    private lateinit var preferences : SharedPreferences
    override fun getLayout(): Int {
        return R.layout.fare_activity
    }
    override fun init() {
        showActionBar("加价详情","")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.home_style)
        dialog= CustomDialog(this,R.style.CustomDialog)
        preferences= getSharedPreferences("register", Context.MODE_PRIVATE)
        // Read from the "register" preferences file, and it falls back to an empty string when no
        // user has been saved.
        val userId=preferences.getString("userId","")
        // If the launching intent has no "orderid" extra, the request is sent for order 0.
        val orderid=intent.getIntExtra("orderid",0)
        val view=ViewStub(this)
        // The empty ViewStub header is added before any adapter is set on this ListView, the order
        // that older Android ListView versions require.
        find<ListView>(R.id.fare_list).addHeaderView(view)
        // request signature: MD5 of the API secret followed by the request URL
        val sign=MD5Util.encrypt("YOUR_API_SECRET"+"https://api.freight.example/Customer/Corder/raisePriceList")
        // Both callbacks hide this dialog first, so it closes on failure as well as on success.
        dialog?.show()
        HttpUtil.setBase_Url("https://api.freight.example/Customer/Corder/")
                .putHead("sec",sign)
                .putKeyCode("userId",userId)
                .putKeyCode("orderId",orderid.toString())
                .AskHead("raisePriceList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试")
                    }
                    override fun Success(content: String?) {
                        dialog?.hide()
                        val bean=Gson().fromJson<fare>(content,fare::class.java)
                        // Only code 0 fills the list, and every other code leaves the list as it
                        // was.
                        if (bean.header.rspCode==0){
                            val list= ArrayList<fareitem>()
                            for (data in bean.body.raisePriceList){
                                list.add(fareitem(data.price,data.remark,data.createTime))
                            }
                            // An adapter is built only while the field is null, so only the first
                            // successful response is bound to the list.
                            if (adapter==null){
                                adapter=object : HomeBaseAdapter<fareitem>(list,this@FareActivity,R.layout.fare_item){
                                    override fun initialise(view_holder: ViewHolder, item: fareitem, position: Int) {
                                        view_holder.setText(R.id.fare_timer,item.createTime)
                                        view_holder.setText(R.id.fare_money,item.price)
                                        view_holder.setText(R.id.fare_message,"备        注:"+item.remark)
                                    }
                                }
                                find<ListView>(R.id.fare_list).adapter=adapter
                            }
                        }else if (bean.header.rspCode==401){
                            showToast(bean.header.rspMsg)
                        }else if (bean.header.rspCode==1002){
                            showToast(bean.header.rspMsg)
                            // The login flag is cleared before LoginActivity starts, so the app
                            // treats the user as logged out.
                            LoginUtil.login = false
                            startActivity<LoginActivity>()
                        }else{
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }
    override fun setListener() {

    }
    /**
     * Starts as null and is shared with the Success callback, which sets it once.
     */
    var adapter: HomeBaseAdapter<fareitem>?=null
}
