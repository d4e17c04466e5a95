/*
 * Shows the payment success screen. Whether the user taps the acknowledge button, taps the action
 * bar's left button or presses Back, it posts the strings "pay", "ChangeMoney" and "CancelOrder"
 * on EventBus and then finishes. The "pay" event makes PayActivity finish itself, so both screens
 * close together.
 */
package com.jalrilor.jalrilor.mian

import android.view.KeyEvent
import android.view.View
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.payconfirm_activity.*
import org.greenrobot.eventbus.EventBus

class PayConfirmActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.payconfirm_activity
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBars("支付成功","")
        // PayActivity always passes "0", which selects the generic success message; any other
        // value keeps the layout's text.
        if (intent.getStringExtra("price") == "0") {
            payconfirm_price.setText("您成功支付了订单费用")
        }
    }

    override fun setListener() {
        payconfirm_know.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                EventBus.getDefault().post("pay")
                EventBus.getDefault().post("ChangeMoney")
                EventBus.getDefault().post("CancelOrder")
                finish()
            }

        })
        action_left.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                EventBus.getDefault().post("pay")
                EventBus.getDefault().post("ChangeMoney")
                EventBus.getDefault().post("CancelOrder")
                finish()
            }

        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the screen after posting, then returns false, so the key is not reported
        // as consumed; other keys get the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            EventBus.getDefault().post("pay")
            EventBus.getDefault().post("ChangeMoney")
            EventBus.getDefault().post("CancelOrder")
            finish()
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
