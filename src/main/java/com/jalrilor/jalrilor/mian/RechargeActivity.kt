/*
 * Runs a wallet top-up screen where the user picks a preset amount from a grid or types one, picks
 * a payment method from a list, and submits a recharge request. The grid, the text field and the
 * list listeners all write the shared `price` and `pay_type` fields, which `Pay` reads when the
 * button is pressed. `Pay` sends them with the stored access token, parses the reply into
 * `PayPrice` and hands the signed order to either the Alipay or the WeChat payment helper. The
 * Alipay outcome comes back through `handler`, which closes the screen on success.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ALI
import com.jalrilor.jalrilor.Bean.PayInfo
import com.jalrilor.jalrilor.Bean.PayPrice
import com.jalrilor.jalrilor.Bean.Recharge
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.PayUtil11
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.util.WXPayUtils
import kotlinx.android.synthetic.main.recharge_activity.*

class RechargeActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.recharge_activity
    }

    // Stays 0 until an amount is chosen or typed, and `Pay` treats 0 as "no amount".
    private var price: Int = 0//充值金额
    // Holds the server code "alipay" or "wxpay"; empty means no method chosen yet.
    private var pay_type = ""//支付方式
    private var adapter: HomeBaseAdapter<PayInfo>? = null
    private var adapter1: HomeBaseAdapter<Recharge>? = null
    private var preferences: SharedPreferences? = null
    // `status` marks the selected payment method and drives the checkbox in the list rows.
    private val list1=ArrayList<PayInfo>().apply{
        add(PayInfo("支付宝",R.mipmap.pay_pay,"",false))
        add(PayInfo("微信支付",R.mipmap.pay_wei,"",false))
    }
    // Each label is a number followed by "元"; the grid listener strips that suffix to get `price`,
    // so new entries must keep this form.
    private val list=ArrayList<Recharge>().apply {
        add(Recharge("100元",false))
        add(Recharge("200元",false))
        add(Recharge("500元",false))
        add(Recharge("1000元",false))
        add(Recharge("2000元",false))
        add(Recharge("5000元",false))
    }
    private lateinit var clickutil: ClickUtils
    override fun init() {
        showActionBar("钱包充值", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        // Read later in `Pay` for the "access_token" entry.
        preferences=getSharedPreferences("register", Context.MODE_PRIVATE)
        // If the adapter already exists, it is refreshed with the current list instead of being
        // rebuilt.
        if (null == adapter1) {
            adapter1 = object : HomeBaseAdapter<Recharge>(list, this@RechargeActivity, R.layout.recharge_item) {
                override fun initialise(view_holder: ViewHolder, item: Recharge, position: Int) {
                    view_holder.setText(R.id.recharge_text, item.content)
                    // The selected amount gets the blue background and a visible tick, and the
                    // others get gray with the tick hidden.
                    if (item.status) {
                        view_holder.setbackcolor(R.id.recharge_lin, R.drawable.recharge_bule)
                        view_holder.setStatus(R.id.recharge_correct, View.VISIBLE)
                    } else {
                        view_holder.setbackcolor(R.id.recharge_lin, R.drawable.recharge_gray)
                        view_holder.setStatus(R.id.recharge_correct, View.INVISIBLE)
                    }
                }
            }
            recharge_grid.adapter = adapter1
        }else{
            adapter1?.setList(list)
            adapter1?.notifyDataSetChanged()
        }
        if (null == adapter) {
            adapter = object : HomeBaseAdapter<PayInfo>(list1, this@RechargeActivity, R.layout.pay_item) {
                override fun initialise(view_holder: ViewHolder, item: PayInfo, position: Int) {
                    view_holder.setText(R.id.pay_item_text,item.type)
                    view_holder.setImage(R.id.pay_item_image,item.icon)
                    view_holder.setStatus(R.id.pay_item_money, View.GONE)
                    view_holder.setStatus(R.id.pay_item_recommend, View.GONE)
                    if (item.status){
                        view_holder.setCheck(R.id.pay_item_box,true)
                    }else{
                        view_holder.setCheck(R.id.pay_item_box,false)
                    }
                }
            }
            recharge_list.adapter = adapter
        }else{
            adapter?.setList(list1)
            adapter?.notifyDataSetChanged()
        }
        clickutil= ClickUtils()
    }

    override fun setListener() {
        // Clicking an already selected amount skips the update but still clears the typed amount.
        recharge_grid.setOnItemClickListener { parent, view, position, id ->
            val item=list[position]
            if (!item.status){
                for (i in 0 until list.size){
                    // Keeps a single selection: only the clicked index ends up true.
                    list[i].status=i==position
                }
                var str=""
                // For example, "500元" splits into ["500", ""], the trailing empty piece is
                // dropped, and prepending the one remaining piece gives "500", so `price` becomes
                // 500.
                list[position].content.split("元".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
                    str=it+str
                }
                price=str.toInt()
                adapter1?.setList(list)
                adapter1?.notifyDataSetChanged()
            }
            // Clearing the field fires `afterTextChanged` with empty text, which changes nothing,
            // so the grid amount just set is kept.
            recharge_money.setText("")
        }
        recharge_list.setOnItemClickListener { parent, view, position, id ->
            for (i in list1){
                i.status=false
            }
            list1[position].status=true
            // Maps the visible label to the code sent as "pay_type"; a label matching neither
            // leaves the previous value.
            if (list1[position].type=="支付宝"){
                pay_type="alipay"
            }else if(list1[position].type=="微信支付"){
                pay_type="wxpay"
            }
            adapter?.setList(list1)
            adapter?.notifyDataSetChanged()
        }
        recharge_money.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Typing an amount deselects every preset and takes `price` from the text. An
                // empty field leaves `price` unchanged.
                if (recharge_money.text.length!=0){
                    for (i in list){
                        i.status=false
                    }
                    price=recharge_money.text.toString().toInt()
                    adapter1?.setList(list)
                    adapter1?.notifyDataSetChanged()
                }
            }

        })
        recharge_button.setOnClickListener {
            // `Pay` runs only when this check returns true.
            if (clickutil.isFastDoubleClick()){
                Pay()
            }
        }
    }

    private fun Pay() {
        // Checks the amount first, then the method, so only one prompt is shown per press.
        if (price==0){
            showToast("请输入您要充值的金额~")
        }else if(pay_type==""){
            showToast("请选择您的支付方式~")
        }else{
            val access_token = preferences?.getString("access_token", "")!!
            // The "sec" header is an MD5 digest of the endpoint path, built by `HttpUtil.setMD5`.
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/balanceRecharge"))
                    .putKeyCode("access_token",access_token)
                    .putKeyCode("price",price.toString())
                    .putKeyCode("pay_type",pay_type)
                    .AskHead("c_api/User/balanceRecharge",object: HttpUtil.OnDataListener{
                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置~")
                        }

                        override fun Success(content: String?) {
                            val bean=Gson().fromJson(content, PayPrice::class.java)
                            // On success code 0, each branch starts its payment and returns, so
                            // only a non-zero code reaches the messages below.
                            if (bean.header.rspCode==0){
                                when(pay_type){
                                    "alipay"-> {
                                        // The 1 passed here matches the only `what` case that
                                        // `handler` reacts to.
                                        bean.body.sign?.let { PayUtil11.ALiPay(this@RechargeActivity,it,1,handler) }
                                        return
                                    }
                                    "wxpay"->{
                                        // Copies the server-signed order fields into the WeChat
                                        // request, with the package value fixed to "Sign=WXPay".
                                        WXPayUtils.WXPayBuilder().setAppId(bean.body.appid).setPartnerId(bean.body.partnerid)
                                                .setPrepayId(bean.body.prepayid).setPackageValue("Sign=WXPay")
                                                .setNonceStr(bean.body.noncestr).setTimeStamp(bean.body.timestamp).setSign(bean.body.sign).build().toWXPayNotSign(this@RechargeActivity)
                                        return
                                    }
                                }

                            }
                            // For 401 the server's own message is shown; any other non-zero code
                            // gets a generic busy message.
                            if (bean.header.rspCode == 401) {
                                showToast(bean.header.rspMsg)
                            } else {
                                showToast("服务器繁忙，请稍后再试")
                            }
                        }

                    })
        }
    }
    // Bound to the main looper, so the payment result is handled on the UI thread, where it can
    // show toasts and call `finish`.
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                1 -> {
                    // The message object is expected to be a map with "resultStatus" and "result"
                    // keys.
                    val map = msg.obj as HashMap<String, String>
                    val threeStatus = map["resultStatus"]
                    // "9000" is Alipay's success status; any other status, including cancellation,
                    // is reported as a failure.
                    when (threeStatus) {
                        "9000" -> {
                            val result = map["result"]
                            // The "result" string is parsed as JSON into `ALI`, but the screen
                            // closes whatever that parsing yields.
                            val bean = Gson().fromJson(result, ALI::class.java)
                            val alipay_trade_app_pay_response = bean?.alipay_trade_app_pay_response
                            if (alipay_trade_app_pay_response != null) {
                                val code = alipay_trade_app_pay_response.code

                            }
                            finish()
                        }
                        else -> {
                            showToast("支付失败")
                        }
                    }
                }
            }
        }
    }
}
