/*
 * Lets the user request a refund for one order. On start it reads the saved access token and the
 * order id from the intent, then fetches the order's refund info, which fills the order number and
 * amount on screen and stores that amount in order_price. Two radio groups set refund_type and
 * refund_way, and the submit button calls post, which chooses the refund amount and hands off to
 * ApplyRefund. ApplyRefund sends every field to the refund endpoint; on success a dialog's button
 * broadcasts two EventBus strings and closes the screen.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.RadioGroup

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ApplyMessage
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ApplyDialogUtil

import kotlinx.android.synthetic.main.apply_refund.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 申请退款
 */
class ApplyRefundActivity : BaseActivity() {

    private var preferences:SharedPreferences?=null
    private var access_token = ""
    /**
     * Read from the intent with a default of 0 when no "order_id" extra is present, and sent as a
     * string in both requests.
     */
    private var order_id=0
    private var refund_way = 0  // 退款类型(0:原路返回1:余额提现)
    private var refund_type = 0 // 退款类型，0 为部分退款 1 为全部退款
    /**
     * Holds the amount actually submitted; post overwrites it just before each request, so the
     * value set by getMessage is not what gets sent.
     */
    private var refund_price = ""
    /**
     * Filled only by a successful getMessage call; a full refund submits this value, so before
     * that call succeeds it is still the empty string.
     */
    private var order_price = ""
    private lateinit var clickutil:ClickUtils

    override fun getLayout(): Int {
        return R.layout.apply_refund
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.all_bules)
        showActionBar("申请退款","")
        preferences=getSharedPreferences("register", Context.MODE_PRIVATE)
        // Uses an empty default when no token is saved, so a missing token is sent as an empty
        // access_token rather than causing a crash.
        access_token = preferences?.getString("access_token","")!!
        order_id=intent.getIntExtra("order_id",0)
        getMessage()
        clickutil=ClickUtils()
    }

    override fun setListener() {
    appay_rg.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when(checkedId){
                R.id.appay_rb1->{
                    // Switching mode swaps which input block is visible and sets refund_type,
                    // which post reads to decide where the amount comes from.
                    apply_part_lin.visibility=View.VISIBLE
                    apply_all_lin.visibility=View.GONE
                    refund_type = 0
                    toast("下次下单可用，暂不支持提现~")
                }
                R.id.appay_rb2->{
                    apply_part_lin.visibility=View.GONE
                    apply_all_lin.visibility=View.VISIBLE
                   refund_type = 1
                }
            }
        }
    })
        authen_rg.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when(checkedId){
                    R.id.authen_rb1->{//原路退回
                        refund_way = 0
                    }
                    R.id.authen_rb2->{//兑换提现
                        refund_way = 1
                    }
                }
            }
        })
        apply_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(clickutil.isFastDoubleClick)
                post()
            }

        })
    }

    /**
     * 提交申请
     */
    private fun post(){
        if(refund_type == 0){//部分退款
           refund_price = apply_pay.text.toString()
            // Both empty and non-numeric input fall to 0.0 and are rejected, e.g. "abc" gives
            // null, then 0.0, and fails the check, while "12.5" passes.
            if (refund_price=="" || (apply_pay.text.toString().toDoubleOrNull() ?: 0.0)<=0){
                showToast("请输入正确退款金额~") //退款金额不合法
            }else{
                ApplyRefund()
            }
        }else{//全部退款
            // A full refund always uses the order total returned by getMessage and ignores the
            // typed amount.
            refund_price = order_price
            ApplyRefund()
        }
    }

    /**
     * 申请退款接口
     */
    private fun ApplyRefund(){
        // The button is disabled while the request is in flight; only the 401 and other non-zero
        // branches below turn it back on.
        apply_button.text="提交中..."
        apply_button.isEnabled=false
        // The "sec" header comes from HttpUtil.setMD5 applied to the same endpoint path that
        // AskHead is given, so both strings must change together.
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/Order/applyRefundOrder"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("order_id",order_id.toString())
                .putKeyCode("refund_price",refund_price)
                .putKeyCode("refund_remark",apply_content.text.toString())
                .putKeyCode("refund_type",refund_type.toString())
                .putKeyCode("refund_way",refund_way.toString())
                .AskHead("c_api/Order/applyRefundOrder",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean=Gson().fromJson(content,login_code::class.java)
                        if(bean.header.rspCode == 0){
                          val dialog= ApplyDialogUtil(this@ApplyRefundActivity,"提交成功","您已成功发起退款申请，请等待服务师傅处理您的退款申请。","我知道了")
                            dialog.show()
                            // Because the dialog cannot be cancelled, its button is the only way
                            // to close it, which makes sure the events below are posted and the
                            // screen finishes.
                            dialog.setCancelable(false)
                            dialog.setClicklistener(object : ApplyDialogUtil.ClickListenerInterface{
                                override fun doCancel() {
                                    dialog.dismiss()
                                    // These plain string events are broadcast on the default
                                    // EventBus, so any subscriber listening for "ApplyRefund" or
                                    // "ChangeMoney" reacts after the screen closes.
                                    EventBus.getDefault().post("ApplyRefund")
                                    EventBus.getDefault().post("ChangeMoney")
                                    finish()
                                }
                            })

                        }else if (bean.header.rspCode == 401){
                            apply_button.text="提交申请"
                            apply_button.isEnabled=true
                            showToast(bean.header.rspMsg)
                        }else{
                            apply_button.text="提交申请"
                            apply_button.isEnabled=true
                            showToast("服务器繁忙，稍后再试~")
                        }
                    }

                })
    }

    /**
     * 获取申请退款信息
     */
    private fun getMessage(){
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/Order/getApplyRefundInfo"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("order_id",order_id.toString())
                .AskHead("c_api/Order/getApplyRefundInfo",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~~")
                    }

                    override fun Success(content: String?) {
                        val bean=Gson().fromJson(content,ApplyMessage::class.java)
                        if(bean.header.rspCode == 0){
                            apply_order.text="订单号："+bean.body.order_no
                            apply_money.text=bean.body.order_price+"元"
                            if (bean.body.is_can_refund_other!=1){//显示兑换提现选项
                                authen_rb2.visibility=View.VISIBLE
                                authen_rb2_text.visibility=View.VISIBLE
                            }
                            // Both fields start as the order total, and post later overwrites
                            // refund_price for a partial refund.
                            refund_price = bean.body.order_price
                            order_price = bean.body.order_price

                        }else if (bean.header.rspCode == 401){
                            showToast(bean.header.rspMsg)
                        }else if (bean.header.rspCode == 1002){
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()

                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                })
    }

}
