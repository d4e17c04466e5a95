/*
 * Shows the details of an order after it has been published. init reads the "key" extra. When it
 * is "0", orderId arrives as an int, and the confirm section and address row are hidden. Otherwise
 * orderId arrives as a string. post sends the stored userId and the orderId. Its Success callback
 * branches on rspCode: 0 fills the text fields and the demand-image grid, 401 shows the server
 * message, and 1002 shows it, clears LoginUtil.login and opens LoginActivity for a result with
 * request code 1. Any other code, or a failed request, shows a busy toast.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Hire
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.ViewHolder

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class ConfirmActivity : BaseActivity() {
    /**
     * Built on the first successful response; later responses only swap its list and refresh it.
     */
    internal  var adapter: HomeBaseAdapter<String>?=null
    private var preferences : SharedPreferences?=null
    override fun getLayout(): Int {
        return R.layout.confirm_activity
    }

    override fun init() {
        showActionBar("发布成功","");
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style);
        // Must be assigned before post, which reads userId from the "register" preferences.
        preferences=getSharedPreferences("register", Context.MODE_PRIVATE);
         // If the extra is absent, keys is null, and Kotlin's null-safe equals returns false, so
         // that case takes the string branch.
         var keys:String?=intent.getStringExtra("key");
        //key为"0"时orderId为整型，并隐藏确认区域和地址
        if (keys.equals("0")){
            // A missing int extra becomes "0", matching the string form that the request expects.
            val order=intent.getIntExtra("orderId",0).toString()
            find<LinearLayout>(R.id.confirm_linear).visibility=View.GONE;
            find<LinearLayout>(R.id.offer_adress).visibility=View.GONE;
            post(order)
        }else{
            val order=intent.getStringExtra("orderId");
            post(order);
        }
    }

    private fun post(order: String) {
        // If the "userId" entry is absent, the stored default "" is used.
        val userid=preferences?.getString("userId","");
        // The signature is tied to the orderInfo endpoint address, so a change to the base URL or
        // the method name needs this string changed too.
        var sec =MD5Util.encrypt("YOUR_API_SECREThttps://api.service.example/Customer/Corder/orderInfo")
        HttpUtil.setBase_Url("https://api.service.example/Customer/Corder/")
                .putHead("sec", sec)
                .putKeyCode("userId",userid.toString())
                .putKeyCode("orderId",order)
                .AskHead("orderInfo",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        val body=Gson().fromJson(content, Hire::class.java);
                        val datas=ArrayList<String>();
                        if (body.header.rspCode==0){
                            //赋值
                            find<TextView>(R.id.order_id).text=body.body.orderinfo.orderNo;
                            find<TextView>(R.id.order_kind).text=body.body.orderinfo.orderService;
                            find<TextView>(R.id.offer_price).text=body.body.servicemaster.masterName;
                            // For example, an estimate of 200 is shown as "200元".
                            find<TextView>(R.id.order_money).text=body.body.orderinfo.orderEstimate.toString()+"元";
                            find<TextView>(R.id.order_confirm).text=body.body.orderinfo.orderAddress;
                            find<TextView>(R.id.order_context).text=body.body.orderinfo.orderDemandContent;
                            find<TextView>(R.id.order_time).text=body.body.orderinfo.orderCreateTime;
                            //赋值图片
                            body.body.orderinfo.orderDemandImg.forEach { datas.add(it.url) };
                            if (adapter== null){
                                adapter=object :HomeBaseAdapter<String>(datas,this@ConfirmActivity,R.layout.workspace_item){
                                    override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                                        view_holder.glideimage(R.id.work_image,item)
                                    }
                                }
                                find<GridView>(R.id.confirm_grid).adapter=adapter;
                            }else{
                                adapter?.setList(datas)
                                adapter?.notifyDataSetChanged();
                            }
                            // The listener captures this response's datas, so taps open the image
                            // from the current list.
                            find<GridView>(R.id.confirm_grid).setOnItemClickListener { adapterView, view, i, l ->
                                startActivity<ImageShower>("img" to datas[i])
                            }
                        }else if (body.header.rspCode==401){
                            showToast(body.header.rspMsg);
                        }else if (body.header.rspCode==1002){
                            showToast(body.header.rspMsg)
                            // The login flag is cleared before LoginActivity opens, so code that
                            // checks LoginUtil.login treats the user as logged out until login
                            // succeeds.
                            LoginUtil.login = false;
                            startActivityForResult(Intent(this@ConfirmActivity, LoginActivity::class.java), 1)
                        }else{
                            showToast("服务器繁忙，请稍后再试");
                        }
                    }

                    override fun Error(e: String?) {
                        // The error text is ignored, and every failure produces the same toast.
                        showToast("系统繁忙，请稍后再试~~");
                    }
                })
    }

    override fun setListener() {

    }
}
