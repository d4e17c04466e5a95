/*
 * Shows the details of one refund request and lets the user withdraw it. init reads the "key"
 * extra to set up the action row. It loads userId and the order id from the "register"
 * preferences, then asks refundOrderInfo for the details. The success callback parses the JSON
 * into refundshow and fills the labels. post() sends cancelRefundOrder with the same two ids, and
 * only the confirmation dialog in showDialog starts it. onActivityResult hides the action row when
 * CustomActivity finishes with result 0.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Code
import com.jalrilor.jalrilor.Bean.refundshow
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.ShowDialogUtil
import com.jalrilor.jalrilor.widget.CustomDialog

import kotlinx.android.synthetic.main.refundshow_activity.*
import org.jetbrains.anko.startActivity

class RefundShowActivity : BaseActivity() {

    /**
     * Loading dialog shown before the details request and hidden in both of its callbacks.
     */
    private var dialog : CustomDialog? = null
    private var preferences: SharedPreferences? = null
    private var key = ""
    private var userId = ""
    private var orderId = ""

    override fun getLayout(): Int = R.layout.refundshow_activity

    override fun init() {
        showActionBar("退款详情","")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.home_style)
        dialog = CustomDialog(this,R.style.CustomDialog)

        // Only "0" and "1" change the layout here: "0" relabels the button and wires it to the
        // withdraw confirmation, and "1" hides the whole action row. Any other value leaves the
        // layout as inflated.
        key = intent.getStringExtra("key")
        if (key == "0"){
            refundshow_arb.text = "取消申请"
            refundshow_arb.setOnClickListener{
                showDialog()
            }
        }else if (key == "1"){
            refundshow_rela.visibility = View.GONE
        }

        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Both ids fall back to an empty string when nothing was stored under these names, and the
        // requests below still send them.
        userId = preferences?.getString("userId","").toString()
        orderId = preferences?.getString("refundorder","").toString()

        // request signature: MD5 of the secret key followed by the request URL
        val url = "https://api.shop.example/Customer/Corder/refundOrderInfo"
        // The MD5 covers the exact URL text, so an endpoint change must update this string as well
        // as the base URL and method name passed to HttpUtil.
        val sec : String = MD5Util.encrypt("YOUR_SEC_KEY"+ url)
        dialog?.show()
        HttpUtil.setBase_Url("https://api.shop.example/Customer/Corder/")
                .putHead("sec",sec)
                .putKeyCode("userId",userId)
                .putKeyCode("orderId",orderId)
                .AskHead("refundOrderInfo",object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        dialog?.hide()
                        val show = Gson().fromJson(content, refundshow::class.java)
                        // 0 means success and fills the screen. 401 only shows the server message.
                        // 1002 also clears LoginUtil.login and opens LoginActivity. Any other code
                        // shows a generic busy message.
                        if (show.header.rspCode == 0){
                            refundshow_code.text = show.body.orderNo
                            refundshow_timer.text = show.body.createTime
                            refundshow_pay.text = show.body.refundPrice
                            refundshow_remark.text = show.body.refundRemark
                            // A work order hides the action row whatever the "key" extra set up
                            // earlier.
                            if (show.body.isWorkOrder() == 1){
                                refundshow_rela.visibility = View.GONE
                            }
                            // Status 0, 1 and 2 each map to a label. Any other value leaves the
                            // label as it was in the layout.
                            if (show.body.refundStatus == 0){
                                refundshow_status.text = "发起申请中 "
                            }else if (show.body.refundStatus==1){
                                refundshow_status.text = "同意退款"
                            }else if (show.body.refundStatus==2){
                                refundshow_status.text = "拒绝退款"
                            }
                            // Empty fields are skipped so the layout's default text stays visible.
                            // For example, an empty masterRemark leaves refundshow_message
                            // untouched.
                            if (show.body.masterActionTime != ""){
                                refundshow_actiontime.text = show.body.masterActionTime
                            }
                            if (show.body.actualPrice != ""){
                                refundshow_money.text = show.body.actualPrice
                            }
                            if (show.body.masterRemark != ""){
                                refundshow_message.text = show.body.masterRemark
                            }
                        }else if (show.header.rspCode == 401){
                            showToast(show.header.rspMsg)
                        }else if (show.header.rspCode == 1002){
                            showToast(show.header.rspMsg)
                            LoginUtil.login = false
                            startActivity<LoginActivity>()
                        }else{
                            showToast("服务器繁忙，请稍后再试")
                        }
                    }

                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("系统繁忙，请稍后再试")
                    }
                })

    }

    /**
     * The withdraw request runs only from the confirm button's listener, so dismissing the dialog
     * sends nothing.
     */
    private fun showDialog() {
        ShowDialogUtil.createConfirmDialog(this,"取消申请","您确定撤回退款申请吗？",
                View.OnClickListener {
                    post()
                })
    }

    /**
     * No loading dialog is shown here, and the screen is not reloaded afterwards: the outcome is
     * only reported by toast.
     */
    private fun post() {
        val url = "https://api.shop.example/Customer/Corder/cancelRefundOrder"
        val sec : String = MD5Util.encrypt("YOUR_SEC_KEY"+ url)
        HttpUtil.setBase_Url("https://api.shop.example/Customer/Corder/")
                .putHead("sec",sec)
                .putKeyCode("userId",userId)
                .putKeyCode("orderId",orderId)
                .AskHead("cancelRefundOrder",object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val code = Gson().fromJson(content, Code::class.java)
                        if (code.header.rspCode == 0){
                            showToast("取消退款成功")
                        }else if (code.header.rspCode == 401){
                            showToast(code.header.rspMsg)
                        }else{
                            showToast("系统繁忙，请稍后再试")
                        }
                    }
                    override fun Error(e: String?) {
                        showToast("系统繁忙，请稍后再试")
                    }
                })
    }

    /**
     * setOnClickListener keeps only the last listener given to a view. Whichever of this and the
     * "0" listener in init runs later decides what refundshow_arb does.
     */
    override fun setListener() {
        refundshow_arb.setOnClickListener{
            startActivityForResult(Intent(this,CustomActivity::class.java),1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the launch in setListener. Result 0 is Activity.RESULT_CANCELED,
        // the result an activity returns when it sets no other result.
        if (requestCode == 1 && resultCode == 0){
            refundshow_rela.visibility = View.GONE
        }
    }

}
