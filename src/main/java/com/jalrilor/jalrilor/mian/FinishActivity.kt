/*
 * Shows the details of one completed, closed or cancelled order. init reads the status key and
 * order id from the launching intent and the user id from the "register" preferences, then post
 * sends one signed request for the order's info. When the reply succeeds, the Success callback
 * fills the order, master and progress views. Only then does it attach the click handlers that
 * need the loaded data. The shared loading dialog is shown before the request and hidden in both
 * callbacks.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Hire
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.GlideCircleTransform
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.ShowDialogUtil
import com.jalrilor.jalrilor.widget.CustomDialog
import kotlinx.android.synthetic.main.finish_activity.*
import org.jetbrains.anko.startActivity

class FinishActivity : BaseActivity() {

    /**
     * Read from the "register" preferences in init and sent as the userId field of the request.
     */
    private var userId: String = ""
    /**
     * Falls back to 0 when the intent has no "orderid" extra, and is then sent as "0".
     */
    private var orderId: Int = 0
    /**
     * Loading dialog that post shows and that either callback hides.
     */
    private var dialog: CustomDialog? = null
    private var preferences: SharedPreferences? = null

    override fun getLayout(): Int = R.layout.finish_activity

    override fun init() {
        showActionBar("订单详情", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        dialog = CustomDialog(this, R.style.CustomDialog)
        // Status key chosen by the launching screen; it only sets the status label and whether
        // finish_commite is visible.
        val key = intent.getStringExtra("allfinsh")
        offer_rl.visibility = View.GONE
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Key "0" keeps finish_commite visible, while "1" and "2" hide it. Any other value,
        // including null, matches no branch and leaves the layout's default label and button.
        when (key) {
            "0" -> {
                finish_status.text = "已完成"
            }
            "1" -> {
                finish_status.text = "已关闭"
                finish_commite.visibility = View.GONE
            }
            "2" -> {
                finish_status.text = "订单已取消"
                finish_commite.visibility = View.GONE

            }
        }
        // preferences is assigned just above, so the read always runs; a missing key gives the
        // empty default.
        userId = preferences?.getString("userId", "").toString()
        orderId = intent.getIntExtra("orderid", 0)

        // Must come after userId and orderId are read, because post sends both values as they are
        // at this moment.
        post()
    }

    private fun post() {
        dialog?.show()
        // The sec header is the MD5 of this fixed string, which ends with the full endpoint URL,
        // so it is the same on every call to this endpoint.
        val signSource = "YOUR_APP_SECREThttps://api.orders.example/Customer/Corder/orderInfo"
        val md5 = MD5Util.encrypt(signSource)
        // This base URL plus the "orderInfo" path passed to AskHead gives the same endpoint that
        // appears in the signed string.
        HttpUtil.setBase_Url("https://api.orders.example/Customer/Corder/")
                .putHead("sec", md5)
                .putKeyCode("userId", userId)
                .putKeyCode("orderId", orderId.toString())
                .AskHead("orderInfo", object : HttpUtil.OnDataListener {

                    override fun Error(message: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        // The reply can arrive after the screen has closed; returning here keeps
                        // the code away from views of a destroyed activity. The dialog is hidden
                        // first in either case.
                        if (isDestroyed) return
                        val hire = Gson().fromJson<Hire>(content, Hire::class.java)
                        // rspCode 0 fills the views and 401 only shows the server message. 1002
                        // also clears LoginUtil.login and opens LoginActivity on top of this
                        // screen. Any other code shows the generic busy message.
                        if (hire.header.rspCode == 0) {
                            offer_state_text.setText(hire.body.orderinfo.orderDesc)
                            offer_order_text.setText("订单号："+hire.body.orderinfo.orderNo)
                            offer_timer_text.setText("时间：" + hire.body.orderinfo.orderCreateTime)
                            // The price gets the "(元)" suffix, while the estimate below gets a
                            // bare "元".
                            offer_money_text.setText(hire.body.orderinfo.orderPrice.toString() + "(元)")
                            offer_kind_text.setText(hire.body.orderinfo.orderService)
                            offer_expect_text.setText(hire.body.orderinfo.orderEstimate.toString() + "元")
                            offer_service_timer.setText(hire.body.orderinfo.orderServiceTime)
                            offer_address_text.setText(hire.body.orderinfo.orderAddress)
                            offer_message_text.setText(hire.body.orderinfo.orderDemandContent)
                            // Loads the master's avatar clipped to a circle; the worker_photo
                            // mipmap shows while loading and when the load fails.
                            Glide.with(this@FinishActivity)
                                .load(hire.body.servicemaster.masterHeadImg)
                                .placeholder(R.mipmap.worker_photo)
                                .error(R.mipmap.worker_photo)
                                .transform(GlideCircleTransform(this@FinishActivity))
                                .into(service_image)
                            // The handler captures the phone number from this reply, so it can
                            // only be set once the data exists.
                            see_phone.setOnClickListener {
                                ShowDialog(hire.body.servicemaster.masterPhone)
                            }
                            offer_name.setText(hire.body.servicemaster.masterName)
                            see_time1.setText(hire.body.orderProgress.startTime)
                            see_time2.setText(hire.body.orderProgress.visitTime)
                            see_time3.setText(hire.body.orderProgress.endTime)
                            offer_code.setText(hire.body.orderinfo.orderServiceCode.toString())

                            // Does nothing when no master has quoted; otherwise it opens
                            // DetailsActivity for the first quoting master only, with order "3".
                            finish_item.setOnClickListener {
                                if (hire.body.quotemaster.isNotEmpty())
                                    startActivity<DetailsActivity>("order" to "3", "follow_masterId" to hire.body.quotemaster[0].masterId)
                            }
                            offer_linear.setOnClickListener {
                                // Passes the order id from the reply, not the one read from the
                                // intent.
                                this@FinishActivity.startActivity<ConfirmActivity>("key" to "0", "orderId" to hire.body.orderinfo.orderId)
                            }
                        } else if (hire.header.rspCode == 401) {
                            showToast(hire.header.rspMsg)
                        } else if (hire.header.rspCode == 1002) {
                            showToast(hire.header.rspMsg)
                            // The flag is cleared before LoginActivity opens, and this screen
                            // stays in the back stack.
                            LoginUtil.login = false
                            this@FinishActivity.startActivity<LoginActivity>()
                        } else {
                            showToast("服务器繁忙，请稍后再试")
                        }

                    }
                })
    }
    /**
     * Asks for confirmation, then opens the dialer with the number filled in through ACTION_DIAL,
     * which does not place the call itself.
     */
    internal fun ShowDialog(masterPhone: String) {
        ShowDialogUtil.createConfirmDialog(
            this, "联系师傅", "确认拨打师傅电话",
            View.OnClickListener {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$masterPhone"))
                startActivity(intent)
            }
        )
    }

    /**
     * Left empty because every listener on this screen depends on the loaded order and is set in
     * the Success callback instead.
     */
    override fun setListener() {
    }
}
