/*
 * Runs the payment screen for hiring under an order: it loads the order's figures from the server,
 * lets the user choose a coupon and a payment method, and then submits the payment. init registers
 * with EventBus and calls getMessage, which posts createHireOrder with order_id and quote_id from
 * the Intent, fills the views and builds the three payment options. Coupon picks arrive as VouInfo
 * events in onVouch, which changes price, use_coupon and coupon_id; the pay button reads pay_type,
 * which item clicks set. Wallet payment goes through a confirm dialog and a six-digit password
 * dialog before PayOrder, while Alipay and WeChat call PayOrder at once and hand the server's
 * signed fields to the payment SDK helpers.
 */
package com.jalrilor.jalrilor.mian

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ALI
import com.jalrilor.jalrilor.Bean.PayInfo
import com.jalrilor.jalrilor.Bean.PayPrice
import com.jalrilor.jalrilor.Bean.Trusteeship
import com.jalrilor.jalrilor.Bean.VouInfo
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.PayUtil11
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.util.WXPayUtils
import com.jalrilor.jalrilor.widget.ConfirmDialog
import com.jalrilor.jalrilor.widget.CustomListView
import com.jalrilor.jalrilor.widget.PasswordView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class TrusteeshipActivity:BaseActivity() {


    override fun getLayout(): Int = R.layout.trusteeship_activity

    /**
     * Throttles the coupon row and the pay button; their actions run only when isFastDoubleClick
     * returns true. It is assigned after getMessage starts, which works because it is only read
     * inside click handlers.
     */
    lateinit var clickutil:ClickUtils
    /**
     * Number of usable coupons from the server, kept so onVouch can restore the "N张优惠券" label when
     * coupon_id 0 comes back.
     */
    var couponsum = 0
    private var order_id = 0
    private var use_coupon = 0
    private var coupon_id = 0
    /**
     * Order total as a number, set from order_price; onVouch checks coupons against it and
     * subtracts from it.
     */
    var strtext = 0.00
    /**
     * Server flag; 0 stops the wallet path before any dialog opens.
     */
    var has_wallet_pwd = 0
    private var preferences: SharedPreferences? = null


    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.all_bules)
        showActionBar("费用托管","")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        EventBus.getDefault().register(this)
        getMessage()
        clickutil= ClickUtils()

    }

    private fun getMessage() {
        // An empty token is sent when none was ever stored, and the server's reply code then
        // decides what is shown.
        access_token = preferences!!.getString("access_token","")
        order_id = intent.getIntExtra("order_id",0)
        val quote_id = intent.getIntExtra("quote_id",0)
        // The sec header is an MD5 of the endpoint path, built the same way as in PayOrder.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/createHireOrder"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .putKeyCode("quote_id", quote_id.toString())
                .AskHead("c_api/Order/createHireOrder", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {

                        val bean: Trusteeship = Gson().fromJson(content, Trusteeship::class.java)
                        // rspCode 0 fills the screen; 401 only shows the server message, 1002 also
                        // opens LoginPassActivity, and any other code shows a generic busy toast.
                        if (bean.header.rspCode == 0) {
                            findViewById<TextView>(R.id.trusteeship_order_name).text = bean.body.order_name
                            findViewById<TextView>(R.id.trusteeship_service_class).text = bean.body.service_class
                            findViewById<TextView>(R.id.trusteeship_order_no).text = bean.body.order_no
                            Glide.with(this@TrusteeshipActivity)
                                    .load(bean.body.master_head)
                                    .placeholder(R.mipmap.order_header)
                                    .error(R.mipmap.order_header)
                                    .into(findViewById<ImageView>(R.id.trusteeship_head))
                            findViewById<TextView>(R.id.trusteeship_work).text = bean.body.master_name
                            findViewById<TextView>(R.id.trusteeship_order_price).text = "￥"+bean.body.service_price
                            findViewById<TextView>(R.id.trusteeship_other_pay).text = "￥"+bean.body.other_pay_price
                            findViewById<Button>(R.id.trusteeship_collection).text = "￥"+bean.body.order_price
                            price = bean.body.order_price
                            strtext = bean.body.order_price.toDouble()
                            has_wallet_pwd = bean.body.has_wallet_pwd
                            //优惠券
                            if (bean.body.can_use_coupon== 0){
                                findViewById<TextView>(R.id.trusteeship_coupon).text = "无可用"
                            }else{
                                couponsum = bean.body.can_use_coupon
                                findViewById<TextView>(R.id.trusteeship_coupon).text = couponsum.toString()+"张优惠券"
                            }
                            findViewById<RelativeLayout>(R.id.trusteeship_coupon_rl).setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (clickutil.isFastDoubleClick()){
                                        // VoucherActivity gets the coupon list and key 0; the
                                        // chosen coupon comes back through EventBus to onVouch.
                                        startActivity<VoucherActivity>("key" to 0,"list" to bean.body.coupon)
                                    }
                                }

                            })
                            //支付方式列表
                            list.add(PayInfo("余额支付",R.mipmap.pay_wallet,"可用余额: ¥ "+bean.body.user_balance,false))
                            list.add(PayInfo("支付宝",R.mipmap.pay_pay,"",false))
                            list.add(PayInfo("微信支付",R.mipmap.pay_wei,"",false))
                            // The adapter is created on the first response and reused on later
                            // ones, so the list view is bound only once.
                            if (adapter==null){
                                adapter = object :HomeBaseAdapter<PayInfo>(list,this@TrusteeshipActivity,R.layout.pay_item){
                                    override fun initialise(holder: ViewHolder, bean: PayInfo, pos: Int) {
                                        holder.setText(R.id.pay_item_text,bean.type)
                                        holder.setImage(R.id.pay_item_image,bean.icon)
                                        // Only the wallet entry has a non-empty title, so only it
                                        // shows the balance line.
                                        if (bean.title==""){
                                            holder.setStatus(R.id.pay_item_money,View.GONE)
                                        }else{
                                            holder.setStatus(R.id.pay_item_money,View.VISIBLE)
                                            holder.setText(R.id.pay_item_money,bean.title)
                                        }
                                        // Position 0, the wallet option, is the one that shows the
                                        // recommend badge.
                                        if (pos==0){
                                            holder.setStatus(R.id.pay_item_recommend,View.VISIBLE)
                                        }else{
                                            holder.setStatus(R.id.pay_item_recommend,View.GONE)
                                        }

                                        // The checkbox mirrors status, which the item click
                                        // listener sets so that only one entry is true.
                                        if (bean.status){
                                            holder.setCheck(R.id.pay_item_box,true)
                                        }else{
                                            holder.setCheck(R.id.pay_item_box,false)
                                        }

                                    }

                                }
                                findViewById<CustomListView>(R.id.trusteeship_list).adapter = adapter
                            }else{
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        }else if (bean.header.rspCode== 401){
                            showToast(bean.header.rspMsg)
                        }else if (bean.header.rspCode== 1002) {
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


    /**
     * Finishes the screen when the "pay" string event arrives, which PayOrder posts after handing
     * off to Alipay or WeChat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String){
        if (string == "pay"){
            finish()
        }

    }

    var adapter:HomeBaseAdapter<PayInfo>?=null
    val list = ArrayList<PayInfo>()
    private var pay_type = ""
    private var access_token = ""
    private var wallet_password = ""
    var price = ""
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVouch(info: VouInfo){

        if (info.price > strtext.toFloat() ){
            toast("您使用的优惠券大于您的托管金额~")
        }else{
            var str = ""
            // coupon_id 0 brings back the count label instead of an amount, but use_coupon is
            // still set to 1 and that id is sent.
            if (info.coupon_id == 0){
                str = couponsum.toString()+"张优惠券"
            }else{
                str = "￥"+info.price
            }
            coupon_id = info.coupon_id
            use_coupon = 1
            findViewById<TextView>(R.id.trusteeship_coupon).text = str
            // The result is a float, so an order of 100.00 with a 20 coupon shows and sends the
            // text "80.0", without the ￥ sign the first label had.
            findViewById<Button>(R.id.trusteeship_collection).text = (strtext.toFloat() - info.price).toString()
            price = (strtext.toFloat() - info.price).toString()
        }


    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPay(string: String){
        if (string == "pay"){
            finish()
        }

    }

    /**
     * All entries are cleared before the tapped one is marked, so at most one method is selected.
     * pay_type is chosen by the label text, and anything other than the wallet or Alipay label
     * becomes "wxpay".
     */
    override fun setListener() {
        findViewById<CustomListView>(R.id.trusteeship_list).setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                for (info in list){
                    info.status = false
                }
                list[p2].status = true
                pay_type = if (list[p2].type == "余额支付"){
                    "wallet"
                }else if (list[p2].type == "支付宝"){
                    "alipay"
                }else{
                    "wxpay"
                }
                adapter?.setList(list)
                adapter?.notifyDataSetChanged()
            }
        })

        findViewById<Button>(R.id.trusteeship_hire).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick()){
                    // With no method tapped, pay_type is still "" and nothing is sent.
                    if (pay_type == ""){
                        showToast("请选择支付方式~")
                    }else if (pay_type == "wallet"){
                        if (has_wallet_pwd ==0){
                            showToast("请先设置您的钱包密码~")
                        }else{
                            meDialog()
                        }
                    }else{
                        // The coupon TextView is passed only because PayOrder needs a hint view.
                        // PayOrder writes to it only on wallet failures, and those never come this
                        // way.
                        PayOrder(findViewById(R.id.trusteeship_coupon))

                    }
                }

            }

        })

    }

    private fun meDialog(){
        // Shows the current price text, the server total or the amount after the coupon.
        val dialog = ConfirmDialog(this, "支付确认", "您确认使用钱包支付服务费用" + price +"元吗？", "取消", "确认")
        dialog.show()
        //设置dialog的监听事件
        dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {

            // The password dialog opens before this confirm dialog is dismissed; they are separate
            // windows, so the order does not affect the result.
            override fun doConfirm() {
                EditPass()
                dialog.dismiss()
            }

            override fun doCancel() {
                dialog.dismiss()
            }

        })
    }

    /**
     * Receives the Alipay result on the main looper and acts only on messages with what equal to
     * 1, whose obj must be a String map.
     */
    private val handler: Handler =  @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 1) {
                val data = msg.obj as HashMap<String, String>
                // Status "9000" is the success branch. It opens PayConfirmActivity with price "0",
                // and the parsed response code is read but not used.
                if (data["resultStatus"] == "9000") {
                    val result: String? = data["result"]
                    val bean: ALI? = Gson().fromJson(result, ALI::class.java)
                    bean?.alipay_trade_app_pay_response?.code
                    val price = "0"
                    startActivity<PayConfirmActivity>("price" to price)
                    //支付成功

                } else {
                    showToast("支付失败")
                   //支付失败
                }
            }
        }
    }

    private fun EditPass() {
        //加载布局
        val view: View = LayoutInflater.from(this).inflate(R.layout.pasword_dialog,null)
        val dialog = Dialog(this,R.style.transparentFrameWindowStyle)

        dialog.setContentView(view)

        val window: Window? = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val dialogWindow: Window? = dialog.window

        dialogWindow?.setGravity(Gravity.CENTER)
        val m: WindowManager = windowManager
        val d:Display = m.defaultDisplay  // 获取屏幕宽、高
        val p = dialogWindow?.attributes  // 获取对话框当前的参数值

        // The dialog takes 80% of the display width, for example 864 px on a 1080 px screen. The
        // attributes must be assigned back before they take effect.
        p?.width = (d.width * 0.8).toInt()    // 宽度设置为屏幕的0.8
        dialogWindow?.attributes = p   //设置生效
        dialog.show()
        //点击暂不输入
        dialog.findViewById<TextView>(R.id.password_false)?.setOnClickListener {
            dialog.dismiss()
        }
        // Holds the latest digits from PasswordView. The confirm button reads it, and it lives
        // only as long as this dialog.
        var passwords = ""

        //密码框
        dialog.findViewById<PasswordView>(R.id.password_word).setPasswordListener(object : PasswordView.PasswordListener {
            override fun keyEnterPress(password: String?, isComplete: Boolean) {
                Log.d("password", "isComplete = $isComplete")
            }

            override fun putPassword(password: String?) {
                // A null password here would throw on the !!.
                passwords = password!!
            }

            override fun passwordChange(changeText: String?) {
                Log.d("changeText", "changeText")
            }

            override fun passwordComplete() {
                Log.d("passwordComplete", "passwordComplete")
            }
        })

        dialog.findViewById<TextView>(R.id.password_true)?.setOnClickListener {
            // Only an exact six-character entry goes on to PayOrder. The dialog stays open for the
            // server's reply, so an error can be shown in its hint view.
            if (passwords.length != 6){
                showToast("请输入正确的钱包密码~")
            }else{
                wallet_password = passwords
                PayOrder(dialog.findViewById(R.id.password_hint))
            }
        }



    }

    /**
     * Sends whatever payment state exists at call time: pay_type, the coupon fields from onVouch
     * and wallet_password. wallet_password stays "" unless the password dialog has set it.
     */
    private fun PayOrder(pass_hint:TextView){

        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/payOrder"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .putKeyCode("use_coupon", use_coupon.toString())
                .putKeyCode("coupon_id", coupon_id.toString())
                .putKeyCode("pay_type", pay_type)
                .putKeyCode("wallet_password", wallet_password)
                .AskHead("c_api/Order/payOrder", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {

                        val bean: PayPrice = Gson().fromJson(content,PayPrice::class.java)
                        if (bean.header.rspCode == 0){
                            // A wallet success opens PayConfirmActivity and leaves this screen
                            // open. The Alipay and WeChat branches post "pay" and finish right
                            // after starting the SDK call.
                            if (pay_type == "wallet"){
                                startActivity<PayConfirmActivity>("price" to "0")
                            }else if (pay_type == "alipay"){
                                // If sign is null, the Alipay SDK is not called, but "pay" is
                                // still posted and the screen still closes.
                                bean.body.sign?.let { PayUtil11.ALiPay(this@TrusteeshipActivity, it,1, handler) }
                                // "pay" reaches every registered String subscriber, onEvent and
                                // onPay in this activity included.
                                EventBus.getDefault().post("pay")
                                finish()
                            }else if(pay_type == "wxpay"){
                                WXPayUtils.WXPayBuilder()
                                        .setAppId(bean.body.appid)
                                        .setPartnerId(bean.body.partnerid)
                                        .setPrepayId(bean.body.prepayid)
                                        .setPackageValue("Sign=WXPay")
                                        .setNonceStr(bean.body.noncestr)
                                        .setTimeStamp(bean.body.timestamp)
                                        .setSign(bean.body.sign)
                                        .build().toWXPayNotSign(this@TrusteeshipActivity)
                                EventBus.getDefault().post("pay")
                                finish()
                            }

                        }else{
                            // On a wallet failure, the server message goes into the password
                            // dialog's hint view, so the user can retry without reopening it.
                            // Other methods show a toast.
                            if (pay_type == "wallet"){
                                pass_hint.text = bean.header.rspMsg
                                pass_hint.visibility = View.VISIBLE
                            }else{
                                showToast(bean.header.rspMsg)
                            }

                        }

                    }

                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }


                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so events stop arriving once the activity is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

}
