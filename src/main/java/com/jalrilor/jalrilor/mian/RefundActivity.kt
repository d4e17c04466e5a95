/*
 * Shows an order that is in refund by fetching its details through OrderInfo_Module and filling
 * the shared service_activty layout. init first reads the "register" preferences and the "Refund"
 * extra into key, switches the layout to its refund views, and then calls info.getInfo_2(). The
 * module is built with this activity as its Round_OrderInfo callback, so getMd5, getUserId_2 and
 * getOrderId supply its request values from that state. Responses come back to Success, which
 * stores the Hire in bean for the order click listener and fills the views.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.view.View
import com.bumptech.glide.Glide
import com.jalrilor.jalrilor.Bean.Hire
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.module.OrderInfo_Module
import com.jalrilor.jalrilor.module.Round_OrderInfo
import com.jalrilor.jalrilor.util.GlideCircleTransform
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import kotlinx.android.synthetic.main.service_activty.*
import org.jetbrains.anko.startActivity

/**
 * 退款页面
 */

class RefundActivity : BaseActivity(), Round_OrderInfo {

    //获取服务端传回来的信息
    private var bean: Hire? = null

    /**
     * Stays null until init runs, so getUserId_2 returns "" if it is called earlier.
     */
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    /**
     * Holds the "Refund" extra: getOrderId switches on it, and refund_rel passes it on to
     * RefundShowActivity.
     */
    private var key = ""

    //查看订单信息

    private val info: OrderInfo_Module by lazy {
        // Being lazy, the module is only created when init first touches info, after key and
        // preferences are set.
        OrderInfo_Module(this, this)
    }


    override fun getMd5(): String {
        // The signature is the MD5 of the key text and the orderInfo URL joined with no separator.
        return MD5Util.encrypt("YOUR_APP_KEY" + "https://api.orders.example/Customer/Corder/orderInfo")
    }

    override fun getUserId_2(): String {
        return preferences?.getString("userId", "") ?: ""
    }

    /**
     * Choosing the id also sets the refund banner, so this needs the layout inflated. Keys 0/4,
     * 1/5 and 2/6 show the same banners.
     */
    override fun getOrderId(): String {
        val id: String?
        when (key) {
            "0" -> {
                //退款申请中
                this.refund_text.text = "退款申请中，点击查看详情"
                // A missing "orderid" extra falls back to 0 and is sent as "0".
                id = intent.getIntExtra("orderid", 0).toString()
            }
            "1" -> {
                //退款判断当师傅同意了退款
                this.refund_text.text = "师傅同意了您的退款，点击查看退款详情"
                id = intent.getIntExtra("orderid", 0).toString()
            }
            "2" -> {
                //退款判断当师傅拒绝了退款
                this.refund_text.text = "师傅拒绝了您的退款，点击查看退款详情"
                id = intent.getIntExtra("orderid", 0).toString()
            }
            "4" -> {
                //退款申请中
                this.refund_text.text = "退款申请中，点击查看详情"
                id = intent.getIntExtra("orderid", 0).toString()
            }
            "5" -> {
                //退款判断当师傅同意了退款
                this.refund_text.text = "师傅同意了您的退款，点击查看退款详情"
                id = intent.getIntExtra("orderid", 0).toString()
            }
            "6" -> {
                //退款判断当师傅拒绝了退款
                this.refund_text.text = "师傅拒绝了您的退款，点击查看退款详情"
                id = intent.getIntExtra("orderid", 0).toString()
            }
            else -> {
                // Any other key, "3" included, yields the literal text "null", because
                // null.toString() is "null" in Kotlin.
                id = null.toString()
            }
        }

        return id

    }


    override fun getLayout(): Int {
        return R.layout.service_activty
    }

    override fun init() {
        showActionBar("订单详情", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        preferences = this.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()


        // Must be read before getInfo_2 below, since getOrderId depends on key.
        key = intent.getStringExtra("Refund")

        //订单状态
        this.service_state.text = "退款中"

        //订单状态
        this.offer_state_text.text = "申请退款中"

        //隐藏订单
        this.offer_rl.visibility = View.GONE

        // The refund row replaces the hidden offer_rl block.
        this.refund_rel.visibility = View.VISIBLE

        info.getInfo_2()
    }

    override fun setListener() {

        //点击查看合同详情
        this.offer_linear.setOnClickListener {

            //跳转到查看订单详情页面
            val orderId = bean?.body?.orderinfo?.orderId ?: return@setOnClickListener
            // The early return above means nothing opens until Success has stored a bean with an
            // orderId.
            startActivity<ConfirmActivity>("key" to "0", "orderId" to orderId)
        }

        //点击查看退款详情
        this.refund_rel.setOnClickListener {
            startActivity<RefundShowActivity>("key" to key)
        }

    }

    /**
     * bean is stored before rspCode is checked, so a failed response also replaces it.
     */
    override fun Success(bean: Hire) {
        this.bean = bean
        if (bean.header.rspCode == 0) {

            //订单状态
            this.offer_state_text.text = bean.body.orderinfo.orderDesc

            //订单编号
            this.offer_order_text.text = "订单号：${bean.body.orderinfo.orderNo}"


            //订单价格
            this.offer_money_text.text = "${bean.body.orderinfo.orderPrice}(元)"

            //订单时间
            this.offer_timer_text.text = "时间：${bean.body.orderinfo.orderCreateTime}"

            //服务类别
            this.offer_kind_text.text = bean.body.orderinfo.orderService

            //服务期望
            this.offer_expect_text.text = "${bean.body.orderinfo.orderEstimate}(元)"

            //服务时间
            this.offer_service_timer.text = bean.body.orderinfo.orderServiceTime

            //服务地址
            this.offer_address_text.text = bean.body.orderinfo.orderAddress

            //留言
            this.offer_message_text.text = bean.body.orderinfo.orderDemandContent

            //师傅的头像
            Glide.with(this)
                    .load(bean.body.servicemaster.masterHeadImg)
                    .placeholder(R.mipmap.worker_photo)
                    .error(R.mipmap.worker_photo)
                    .transform(GlideCircleTransform(this))
                    .into(this.service_image)

            //师傅的姓名
            this.offer_name.text = bean.body.servicemaster.masterName

            //时间显示
            this.refund_timer1.text = bean.body.orderProgress.startTime
            // The three refund timestamps come from orderProgress, not orderinfo.
            this.refund_timer2.text = bean.body.orderProgress.visitTime
            this.refund_timer3.text = bean.body.orderProgress.endTime

            //点击查看师傅详情
            this.service_item.setOnClickListener {

                //跳转到查看师傅详情页面
                startActivity<DetailsActivity>("order" to "2", "follow_masterId" to bean.body.quotemaster[0].masterId)
            }

            //服务码
            this.offer_code.text = bean.body.orderinfo.orderServiceCode.toString()

            //服务次数
            this.refund_count.text = Html.fromHtml("服务次数<font color='#ff0000'>${bean.body.servicemaster.masterServiceCount}</font>次")

            //师傅评分
            this.refund_score.text = "${bean.body.servicemaster.masterScore}分"

        } else if (bean.header.rspCode == 401) {
            // For 401, only the server's message is shown, and the views keep their init texts.
            showToast(bean.header.rspMsg)
        } else if (bean.header.rspCode == 1002) {
            showToast(bean.header.rspMsg)
            // 1002 clears the login flag before opening LoginActivity.
            LoginUtil.login = false
            startActivity<LoginActivity>()
        } else {
            // Every other code shows the same generic busy message.
            showToast("服务器繁忙，请稍后再试")
        }
    }

    /**
     * Errors are ignored, so the page keeps the texts set in init.
     */
    override fun Error(result: String) {

    }
}
