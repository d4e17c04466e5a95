/*
 * Lets the user pay an order's raised price by wallet balance, Alipay or WeChat Pay. init reads
 * the access token from the "register" preferences and the balance and price from intent extras,
 * then fills a three-row list. Tapping a row sets pay_type. The pay button either sends wallet
 * payments through a confirmation dialog and then a password dialog, or calls MyPay directly.
 * MyPay posts to c_api/Order/payRaiseOrder and, on success, opens PayConfirmActivity for wallet
 * payments, hands the signed order to PayUtil11 for Alipay (the result returns through handler),
 * or builds a WeChat request. The activity finishes when the string "pay" arrives on EventBus.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ALI
import com.jalrilor.jalrilor.Bean.PayInfo
import com.jalrilor.jalrilor.Bean.PayPrice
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
import com.jalrilor.jalrilor.widget.PasswordView
import kotlinx.android.synthetic.main.pay_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PayActivity : BaseActivity() {

    private var adapter: HomeBaseAdapter<PayInfo>? = null
    private val list = ArrayList<PayInfo>()
    private var raise_price = ""
    /**
     * Empty until a row is tapped, and the pay button refuses to continue while it is empty;
     * otherwise "wallet", "alipay" or "wxpay", sent unchanged to the server.
     */
    private var pay_type = ""
    private var access_token = ""
    /**
     * Filled only by the password dialog, so Alipay and WeChat requests send it empty.
     */
    private var wallet_password = ""
    private var balance = 0.0
    /**
     * Assigned only in PayPassword, so code reached outside the wallet flow must check
     * isInitialized before touching it, as the MyPay failure branch does.
     */
    private lateinit var dialog: Dialog
    private var preferences: SharedPreferences? = null
    private lateinit var clickutil: ClickUtils

    /**
     * Receives the Alipay result on the main thread. Only what == 1 is handled, matching the 1
     * passed to PayUtil11.ALiPay in MyPay. A resultStatus of "9000" opens PayConfirmActivity with
     * price "0", and any other status shows a failure toast.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg!= null)
            {
                if (msg.what == 1)
                {
                    // The cast assumes obj is a String-to-String HashMap; any other type throws
                    // ClassCastException.
                    val map = msg.obj as java.util.HashMap<String, String>
                    if (map.get("resultStatus") == "9000")//支付成功
                    {
                        val result = map["result"]
                        val bean = Gson().fromJson(result, ALI::class.java)
                        if (bean!=null&&bean.alipay_trade_app_pay_response!=null)
                        {
                            val code = bean.alipay_trade_app_pay_response!!.code
                        }
                        startActivity<PayConfirmActivity>("price" to "0")
                    }
                    else//支付失败
                    {
                        showToast("支付失败")
                    }
                }
            }
        }
    }

    override fun getLayout(): Int = R.layout.pay_activity
    override fun init() {
        clickutil = ClickUtils()
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("订单加价","")
        EventBus.getDefault().register(this)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        access_token = preferences!!.getString("access_token","")!!
        balance = intent.getStringExtra("balance")!!.toDouble()
        raise_price = intent.getStringExtra("raise_price")!!
        detail_collection.text = "￥$raise_price"
        // Row order matters: the adapter shows the recommend badge only at position 0, so the
        // wallet row must stay first. Its title holds the balance text and is the only non-empty
        // title, so only this row shows pay_item_money.
        list.add(PayInfo("余额支付", R.mipmap.pay_wallet, "可用余额: ¥ $balance",false))
        list.add(PayInfo("支付宝", R.mipmap.pay_pay, "",false))
        list.add(PayInfo("微信支付", R.mipmap.pay_wei, "",false))
        // adapter is null on the first init, so the else branch runs only if init is called again
        // on the same instance.
        if (adapter == null) {
            adapter = object : HomeBaseAdapter<PayInfo>(list, this, R.layout.pay_item) {
                override fun initialise(view_holder: ViewHolder, item: PayInfo, position: Int) {
                    view_holder.setText(R.id.pay_item_text, item.type)
                    view_holder.setImage(R.id.pay_item_image, item.icon)
                    // An empty title hides the amount line completely instead of showing blank
                    // text.
                    if (item.title == "")
                    {
                        view_holder.setStatus(R.id.pay_item_money,View.GONE)
                    }
                    else
                    {
                        view_holder.setStatus(R.id.pay_item_money,View.VISIBLE)
                        view_holder.setText(R.id.pay_item_money,item.title)
                    }
                    if (position == 0)
                    {
                        view_holder.setStatus(R.id.pay_item_recommend,View.VISIBLE)
                    }
                    else
                    {
                        view_holder.setStatus(R.id.pay_item_recommend,View.GONE)
                    }
                    if (item.status)
                    {
                        view_holder.setCheck(R.id.pay_item_box,true)
                    }
                    else
                    {
                        view_holder.setCheck(R.id.pay_item_box,false)
                    }
                }

            }
            pay_list.adapter = adapter
        } else {
            adapter!!.setList(list)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * PayConfirmActivity posts "pay" whenever it closes, which ends this screen as well; other
     * strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String)
    {
        if (string == "pay")
        {
            finish()
        }
    }

    override fun setListener() {

        pay_list.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The selection changes only when isFastDoubleClick returns true. All statuses are
                // cleared first, so exactly one row is checked; for example, tapping position 2
                // leaves only WeChat checked and pay_type set to "wxpay". pay_type is matched on
                // the display text, so changing a label in init means changing it here too.
                if (clickutil.isFastDoubleClick())
                {
                    for (info in list)
                    {
                        info.status = false
                    }
                    list[position].status = true
                    adapter?.setList(list)
                    adapter?.notifyDataSetChanged()
                    if (list[position].type == "余额支付")
                    {
                        pay_type = "wallet"
                    }
                    else if (list[position].type == "支付宝")
                    {
                        pay_type = "alipay"
                    }
                    else if (list[position].type == "微信支付")
                    {
                        pay_type = "wxpay"
                    }
                }
            }

        })

        detail_hire.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                if (clickutil.isFastDoubleClick())
                {
                    if (pay_type == "") {
                        showToast("请选择支付方式~")
                    } else {
                        if (pay_type == "wallet") {
                            // Balance is checked before any dialog opens; for example, with a
                            // balance of 5.0 and raise_price "8" only a toast appears. meDialog
                            // repeats the same check.
                            if (balance < raise_price.toDouble())
                            {
                                toast("余额不足,请充值~")
                            }
                            else
                            {
                                meDialog()
                            }
                        } else {
                            // For Alipay and WeChat, the failure branch of MyPay shows a toast, so
                            // pay_text is not written on this path.
                            MyPay(pay_text)
                        }
                    }
                }
            }

        })
    }

    /**
     * 支付加价
     */
    private fun MyPay(pay_text: TextView){
        // raise_id falls back to 0 when the extra is absent. The "sec" header is the value
        // HttpUtil.setMD5 derives from the endpoint path.
        val raise_id = intent.getIntExtra("raise_id",0)
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/payRaiseOrder"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("raise_id",raise_id.toString())
                .putKeyCode("pay_type",pay_type)
                .putKeyCode("wallet_password",wallet_password)
                .AskHead("c_api/Order/payRaiseOrder",object :HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, PayPrice::class.java)
                        // An rspCode of 0 means success; any other code carries its message in
                        // rspMsg.
                        if (bean.header.rspCode == 0)
                        {
                            if (pay_type == "wallet")
                            {
                                // Wallet requests start only from the password dialog, so dialog
                                // is already initialized when this runs.
                                dialog.dismiss()
                                startActivity<PayConfirmActivity>("price" to "0")
                            }
                            else if (pay_type == "alipay")//支付宝
                            {
                                // The server's sign is passed to Alipay as the order string; the
                                // outcome comes back to handler as what 1. When sign is null no
                                // payment starts, but the activity still finishes.
                                val info = bean.body.sign
                                if (info!=null)
                                {
                                    PayUtil11.ALiPay(this@PayActivity, info, 1, handler)
                                }
                                finish()
                            }
                            else if (pay_type == "wxpay")//微信支付
                            {
                                // Every field comes from the response body except the package
                                // value, which is fixed at "Sign=WXPay".
                                val builder = WXPayUtils.WXPayBuilder()
                                builder.setAppId(bean.body.appid)
                                        .setPartnerId(bean.body.partnerid).setPrepayId(bean.body.prepayid)
                                        .setPackageValue("Sign=WXPay").setNonceStr(bean.body.noncestr)
                                        .setTimeStamp(bean.body.timestamp).setSign(bean.body.sign)
                                        .build().toWXPayNotSign(this@PayActivity)
                            }
                        }
                        else
                        {
                            // A wallet failure is shown inside the password dialog through the
                            // TextView passed in, and the confirm button is enabled again because
                            // it was disabled before the request.
                            if (pay_type == "wallet")
                            {
                                pay_text.text = bean.header.rspMsg
                                pay_text.visibility = View.VISIBLE
                                dialog.findViewById<TextView>(R.id.password_true)?.isClickable = true
                            }
                            else
                            {
                                showToast(bean.header.rspMsg)
                                // the password dialog only exists after a wallet payment was started
                                if (this@PayActivity::dialog.isInitialized)
                                {
                                    dialog.findViewById<TextView>(R.id.password_true)?.isClickable = true
                                }
                            }

                        }
                    }

                })
    }


    /***
     * 调用身份验证dialog
     */
    private fun meDialog() {
        if (raise_price.toDouble() > balance)
        {
            showToast("您的加价金额大于钱包余额,请充值~")
        }
        else
        {
            // This local dialog shadows the field, so the field still refers only to the password
            // dialog.
            val dialog = ConfirmDialog(this, "支付确认", "您确认使用钱包支付服务费用$raise_price" + "元吗？", "取消", "确认")
            dialog.show()
            dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
                override fun doConfirm() {
                    dialog.dismiss()
                    PayPassword()
                }

                override fun doCancel() {
                    dialog.dismiss()
                }
            })
        }
    }

    /**
     * 钱包密码输入框
     */
    private fun PayPassword() {

        // Builds the password dialog and stores it in the field, so MyPay can dismiss it on
        // success or enable its confirm button again on failure.
        val view = LayoutInflater.from(this).inflate(R.layout.pasword_dialog, null)

        //定义Dialog布局和参数
        dialog = Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view)
        // Captured by the listeners below; putPassword keeps it current, and the confirm button
        // reads it.
        var passwords = ""

        val window: Window? = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val dialogWindow: Window? = dialog.window
        dialogWindow?.setGravity(Gravity.CENTER)
        val m = this.windowManager

        val d = m.defaultDisplay //获取屏幕宽、高度
        val p = dialogWindow?.attributes

        // For example, a 1080 px wide screen gives a dialog 864 px wide.
        p?.width = (d.width * 0.8).toInt()  //宽度为屏幕80%
        dialogWindow?.attributes = p

        dialog.show()
        dialog.findViewById<TextView>(R.id.password_false)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                dialog.dismiss()
            }

        })
        dialog.findViewById<PasswordView>(R.id.password_word)!!.setPasswordListener(object :PasswordView.PasswordListener{
            override fun putPassword(password: String?) {
                passwords = password!!
            }

            override fun passwordChange(changeText: String?) {
                Log.d("changeText","changeText length = ${changeText?.length ?: 0}")
            }

            override fun passwordComplete() {
                Log.d("passwordComplete","passwordComplete")
            }

            override fun keyEnterPress(password: String?, isComplete: Boolean) {
                Log.d("password","isComplete = $isComplete")
            }

        })
        dialog.findViewById<TextView>(R.id.password_true)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                if (ClickUtils().isFastDoubleClick())
                {
                    // Confirm is disabled before validating and sending, so repeated taps cannot
                    // start a second request. It is enabled again after a short password or in the
                    // failure branch of MyPay.
                    dialog.findViewById<TextView>(R.id.password_true)?.isClickable = false
                    // Passwords shorter than 6 characters are rejected without contacting the
                    // server.
                    if (passwords.length < 6)
                    {
                        showToast("请输入正确的钱包密码~")
                        dialog.findViewById<TextView>(R.id.password_true)?.isClickable = true
                    }
                    else
                    {
                        wallet_password = passwords
                        MyPay(dialog.findViewById<TextView>(R.id.password_hint)!!)
                    }
                }
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init so the event bus does not keep delivering events to
        // a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
