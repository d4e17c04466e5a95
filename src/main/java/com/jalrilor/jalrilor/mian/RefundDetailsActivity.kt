/*
 * Shows one refund request, fetched by the refund id passed in the intent and the access token
 * saved in the "register" preferences. The server's refund_status decides what the bottom button
 * does. Status 2 opens arbitration, status 0 offers to cancel the request through a confirm
 * dialog, and any other status hides the button. EventBus is registered in init and unregistered
 * in onDestroy. While registered, a posted "Arbitration" string closes the screen, and a
 * successful cancel posts "ApplyRefund" and "ChangeMoney" before finishing.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.RefundDetail
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ConfirmDialog

import kotlinx.android.synthetic.main.refund_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class RefundDetailsActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.refund_details
    }

    override fun setListener() {

    }

    private lateinit var clickutil: ClickUtils
    private var preferences: SharedPreferences? = null
    /**
     * Holds 0 until init reads the intent, and stays 0 when the "refund_id" extra is missing; both
     * requests send it as a string.
     */
    private var refund_id = 0
    private var access_token = ""

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("退款详情","")

        // Registering here and unregistering in onDestroy means onEvent only receives posts while
        // this activity exists.
        EventBus.getDefault().register(this)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // preferences was assigned on the line above; a missing key gives the empty default, which
        // is then sent as the token.
        access_token = preferences?.getString("access_token", "")!!

        refund_id = intent.getIntExtra("refund_id", 0)
        // Must follow the two assignments above, because the request reads refund_id and
        // access_token when it is built.
        getMessage()

        clickutil = ClickUtils()
    }

    /**
     * Posts the token and refund id to the detail endpoint, with a "sec" header built by
     * HttpUtil.setMD5 from the same path, then fills the views from the parsed RefundDetail.
     */
    private fun getMessage() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/refundOrderDetail"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("refund_id", refund_id.toString())
                .AskHead("c_api/Order/refundOrderDetail", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~");
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, RefundDetail::class.java)
                        // rspCode 0 fills the screen, 401 only shows the server message, 1002
                        // shows it and opens LoginPassActivity, and any other code shows a generic
                        // busy toast.
                        if (bean.header.rspCode == 0) {
                            refund_title.text = bean.body.refund_status_desc
                            refund_order_no.text = "订单编号：" + bean.body.order_no
                            refund_order_status.text = bean.body.order_status
                            refund_type.text = bean.body.order_name
                            refund_price.text = bean.body.order_price
                            refund_work.text = bean.body.service_master
                            refund_time.text = bean.body.create_date
                            refund_money.text = bean.body.refund_price
                            // refund_type 0 reads as partial and any other value as full;
                            // refund_way 0 reads as back to the original payment and any other
                            // value as wallet balance, as ApplyRefundActivity sends it.
                            if (bean.body.refund_type == 0) {
                                refund_kind.text = "部分退款"
                            } else {
                                refund_kind.text = "全额退款"
                            }

                            if (bean.body.refund_way == 0) {
                                refund_wallet.text = "原路退回"
                            } else {
                                refund_wallet.text = "钱包余额"
                            }
                            refund_status.text = bean.body.refund_status_desc
                            refund_date.text = bean.body.dispose_date
                            // For example, with status 2 the button keeps its layout text, a tap
                            // opens ArbitrationActivity with this refund_id, and the handling
                            // explanation fills refund_remark.
                            if (bean.body.refund_status == 2) {
                                refund_button.setOnClickListener {
                                    // Navigation happens only when isFastDoubleClick returns true.
                                    if (clickutil.isFastDoubleClick()) {
                                        startActivity<ArbitrationActivity>("refund_id" to refund_id)
                                    }
                                }
                                refund_remark.text = bean.body.dispose_explain
                            } else if (bean.body.refund_status == 0) {  //可以取消申请
                                refund_button.text = "取消申请"
                                // product_money stays visible only in the status 2 branch.
                                product_money.visibility = View.GONE
                                refund_button.setOnClickListener {
                                    myDialog()
                                }
                            } else {
                                product_money.visibility = View.GONE
                                refund_button.visibility = View.GONE
                            }
                            // This runs after the status branch, so an order_status of "已完成" hides
                            // the button even when status 0 or 2 attached a listener.
                            if (bean.body.order_status == "已完成") {
                                refund_button.visibility = View.GONE
                            }
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        }else if (bean.header.rspCode == 1002) {
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }

                    }
                })
    }
    @Subscribe(threadMode = ThreadMode.MAIN) //在什么线程中执行方法
    fun onEvent(string: String) {
        // Any other string posted on the bus is ignored here.
        if (string == "Arbitration") {
            finish()
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its two buttons. Confirm starts
     * CancelRefund and dismisses at once, without waiting for the response.
     */
    internal fun myDialog() {
        val dialog = ConfirmDialog(this, "取消申请", "您确定要取消退款申请吗？", "再想想", "确定")
        dialog.show()
        dialog.setCancelable(false)
        dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
            override fun doConfirm() {
                CancelRefund()
                dialog.dismiss()
            }

            override fun doCancel() {
                dialog.dismiss()
            }
        })
    }

    /**
     * On rspCode 0 it posts "ApplyRefund" and "ChangeMoney" for other subscribers, then finishes;
     * otherwise it shows the server message and the screen stays open.
     */
    private fun CancelRefund() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/cancelRefundOrder"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("refund_id", refund_id.toString())
                .AskHead("c_api/Order/cancelRefundOrder", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~");
                    }

                    override fun Success(content: String?) {
                        // Only the header of the response is read, so it is parsed as login_code.
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            showToast("您已取消退款~")
                            EventBus.getDefault().post("ApplyRefund")
                            EventBus.getDefault().post("ChangeMoney")
                            finish()
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
