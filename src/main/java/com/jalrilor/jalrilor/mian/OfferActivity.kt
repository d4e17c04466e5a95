/*
 * Shows one customer order with the masters' price quotes, and lets the user cancel the order,
 * call a master or hire one. init stores the "register" preferences and then asks OrderInfo_Module
 * to load the order. The module calls back through the Round_OrderInfo methods getOrderId,
 * getUserId_2 and getMd5, and then through Success or Error. Success fills the header views and
 * attaches an adapter over the quotes, whose buttons lead to DetailsActivity, the dialer or
 * PaymentActivity. Cancel sends a signed cancelOrder request through HttpUtil and closes the
 * screen with result 1 when the server accepts it.
 */
package com.jalrilor.jalrilor.mian

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Hire
import com.jalrilor.jalrilor.Bean.Offer
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BaseRecyclerAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.module.OrderInfo_Module
import com.jalrilor.jalrilor.module.Round_OrderInfo
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.OfferDialogUtil
import com.jalrilor.jalrilor.util.ShowDialogUtil
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder

import kotlinx.android.synthetic.main.hire_offer_activity.*

import org.jetbrains.anko.startActivity

class OfferActivity :BaseActivity(), Round_OrderInfo {

    /**
     * Assigned in init and null until then, so every callback that reads it must run after init.
     */
    private var preferences: SharedPreferences?=null
    /**
     * Compared with the "alloffer" extra to decide which intent field holds the order id.
     */
    private val key="0"
    /**
     * Backs the quote adapter, whose positions index this list; the details and dialer clicks read
     * their quote from here.
     */
    private val list= ArrayList<Hire.Body.Quotemaster>()
    /**
     * Created on first use in init, with this activity serving as both the context and the
     * callback.
     */
    private val info:OrderInfo_Module by lazy { OrderInfo_Module(this, this) }
    private var userId=""
    /**
     * Picks the id from one of three sources. If "alloffer" equals "0" it reads int extra
     * "orderid"; otherwise, if "key" equals "1" it reads int extra "order"; otherwise it reads the
     * saved "hire_orderid". A missing int becomes 0, so alloffer "0" with orderid 57 yields "57".
     */
    override fun getOrderId(): String{
        return if(key == intent.getStringExtra("alloffer")){
            intent?.getIntExtra("orderid",0).toString()
        }else if("1"==intent.getStringExtra("key")){
            intent?.getIntExtra("order",0).toString()
        }else{
            preferences?.getInt("hire_orderid",0).toString()
        }
    }
    /**
     * Numeric copy of getOrderId, taken in init and sent by Cancel.
     */
    private var orderId:Int=0
    override fun getUserId_2(): String{
        return (preferences?.getString("userId","")).toString()
    }

    /**
     * Called when loading the order fails; it only shows a toast and leaves the views empty.
     */
    override fun Error(result: String) {
    showToast("系统繁忙，请稍后再试")
    }

    override fun getMd5(): String {
       // request signature: MD5 of the API key followed by the endpoint URL
       return MD5Util.encrypt("YOUR_API_KEYhttps://api.service.example/Customer/Corder/orderInfo")
    }

    @SuppressLint("SetTextI18n")
    override fun Success(str: Hire) {
        // Code 0 fills the screen and 401 only shows the server's rspMsg. Code 1002 clears
        // LoginUtil.login and opens LoginActivity while this screen stays open. Any other code
        // shows a generic busy toast.
        if(str.header.rspCode==0){
            offer_state_text.text=str.body.orderinfo.orderDesc
            offer_order_text.text="订单号："+str.body.orderinfo.orderNo
            offer_timer_text.text="时间："+str.body.orderinfo.orderCreateTime
            offer_money_text.text=str.body.orderinfo.orderPrice
            offer_kind_text.text=str.body.orderinfo.orderService
            offer_expect_text.text=str.body.orderinfo.orderEstimate
            offer_service_timer.text=str.body.orderinfo.orderServiceTime
            offer_address_text.text=str.body.orderinfo.orderAddress
            offer_message_text.text=str.body.orderinfo.orderDemandContent
            offer_code.text=str.body.orderinfo.orderServiceCode.toString()
            // The header row opens ConfirmActivity with key "0" and this order's id.
            offer_linear.setOnClickListener {
                startActivity<ConfirmActivity>("key" to "0","orderId" to str.body.orderinfo.orderId)
            }
            // Quotes are appended to the list the adapter wraps, and a new adapter is attached at
            // the end of this branch.
            list.addAll(str.body.quotemaster)
            val adapter=object :BaseRecyclerAdapter<Hire.Body.Quotemaster>(this,list,R.layout.offer_item){
                override fun initialise(holder: ViewHolder?, item: Hire.Body.Quotemaster, position: Int) {
                    holder?.setText(R.id.offer_name,item.masterName)
                    holder?.setText(R.id.offer_pay,"￥"+item.quotePrice)
                    holder?.setText(R.id.offer_type,"服务次数："+item.masterServiceCount+"次")
                    holder?.setText(R.id.offer_score,item.masterScore+"分")
                    // A masterIsDeposit of 0 hides the deposit view; any other value shows
                    // masterDepositMoney.
                    if(item.masterIsDeposit==0){
                        holder?.setStatus(R.id.offer_deposit,View.GONE)
                    }else{
                        holder?.setText(R.id.offer_deposittext,item.masterDepositMoney)
                    }
                    // Reads the master id through list[position], which holds the same quote as
                    // item.
                    holder?.setClickListener(R.id.offer_item, View.OnClickListener {
                        startActivity<DetailsActivity>("order" to "2","follow_masterId" to list[position].masterId)
                    })
                    holder?.setClickListener(R.id.offer_chat, View.OnClickListener {
                        // Shows the quote's quoteDesc text in a dialog.
                        offerDialog(item.quoteDesc)
                    })
                    holder?.setClickListener(R.id.offer_phone, View.OnClickListener {
                        showDialog1(position)
                    })

                    holder?.Glideimage(R.id.offer_image,item.masterHeadImg,R.mipmap.worker_photo)
                    // After confirmation, PaymentActivity receives the price, the master name, the
                    // order's service kind and the quoteId, with "pay" set to "pay1".
                    holder?.setClickListener(R.id.offer_hire, View.OnClickListener {
                        ShowDialogUtil.createConfirmDialog(this@OfferActivity,"雇佣师傅","您确定要雇佣"+item.masterName+"为您服务", View.OnClickListener {
                            startActivity<PaymentActivity>("pay" to "pay1","price" to item.quotePrice,"offername" to item.masterName,"kind" to str.body.orderinfo.orderService,"quoteId" to item.quoteId)
                        })
                    })
                }

            }
            offer_hire_list.adapter=adapter

        }else if(str.header.rspCode==401){
            showToast(str.header.rspMsg)
        }else if(str.header.rspCode==1002){
          showToast(str.header.rspMsg)
          LoginUtil.login = false
          startActivity<LoginActivity>()
      }else{
            showToast("服务器繁忙，请稍后再试")
        }
    }
    fun offerDialog(info:String){
        OfferDialogUtil.createConfirmDialog(this,info)
    }


    override fun getLayout(): Int {
        return R.layout.hire_offer_activity
    }

    @SuppressLint("CommitPrefEdits")
    override fun init() {
        showActionBar("订单报价", "")
        // Must run before info.getInfo_2, so the module's calls to getOrderId and getUserId_2 can
        // read the preferences.
        preferences= getSharedPreferences("register", Activity.MODE_PRIVATE)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        // Created before any Cancel call, which shows and hides it.
        dialog= CustomDialog(this, R.style.CustomDialog)
        info.getInfo_2()
        offer_cancle.visibility=View.GONE
        // toIntOrNull maps a non-numeric id, such as "null" when preferences are absent, to 0.
        orderId= getOrderId().toIntOrNull() ?: 0
        // Holds the same value getUserId_2 returns and is sent with the cancel request.
        userId=(preferences?.getString("userId","")).toString()
        offer_hire_list?.layoutManager= LinearLayoutManager(this)
    }
    /**
     * Confirms first and then opens the dialer with the master's number filled in; ACTION_DIAL
     * does not place the call itself.
     */
    @SuppressLint("InflateParams")
    fun showDialog1(position: Int){
        ShowDialogUtil.createConfirmDialog(this,"联系师傅","确认拨打师傅电话", View.OnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list[position].masterPhone))
            startActivity(intent)

        })

    }


    override fun setListener() {
        // Tapping offer_state asks for confirmation before Cancel runs.
        offer_state.setOnClickListener {
            ShowDialogUtil.createConfirmDialog(this@OfferActivity,"取消订单","您确定要取消该订单吗？", View.OnClickListener {
                Cancel()
            })
        }
    }

    private var dialog: CustomDialog? =null
    @SuppressLint("InflateParams")
    fun Cancel(){
        // The dialog stays up until either callback hides it.
        dialog?.show()
        val sign=MD5Util.encrypt("YOUR_API_KEYhttps://api.service.example/Customer/Corder/cancelOrder")
        // Uses the same signing scheme as getMd5, applied to the cancelOrder path. The signature
        // goes in the "sec" header, and userId and orderId go as parameters.
        HttpUtil.setBase_Url("https://api.service.example/Customer/Corder/")
                .putHead("sec",sign)
                .putKeyCode("userId",userId)
                .putKeyCode("orderId",orderId.toString())
                .AskHead("cancelOrder",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("服务器繁忙，稍后再试")
                        dialog?.hide()
                    }

                    override fun Success(content: String?) {
                        val str=Gson().fromJson(content,Offer::class.java)
                        // Parsed into Offer rather than Hire, since only the header is read.
                        if(str.header.rspCode==0){
                            showToast("订单已取消")
                            // Result code 1 tells the activity that opened this one that the order
                            // was cancelled.
                            setResult(1)
                            finish()
                        }else if(str.header.rspCode==1002){
                            // On an expired login the flag is cleared, LoginActivity opens and
                            // this screen closes, unlike the 1002 branch in Success.
                            showToast("账户已过期，请重新登陆")
                            LoginUtil.login = false
                            startActivity<LoginActivity>()
                            finish()
                        }else{
                            showToast("系统繁忙，稍后再试")
                        }
                        // Runs for every response code, including the ones that finish the
                        // activity.
                        dialog?.hide()
                    }

                })
    }

}
