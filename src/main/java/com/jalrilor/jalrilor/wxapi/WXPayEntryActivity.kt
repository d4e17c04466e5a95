/*
 * Handles WeChat Pay results: init builds the API handle, passes it the launching intent and
 * registers on the event bus, and onNewIntent repeats that hand-off for later intents. The SDK
 * then calls onResp, which reports the outcome and closes the screen; onDestroy unregisters from
 * the bus.
 */
package com.jalrilor.jalrilor.wxapi

import android.content.Intent

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.mian.PayConfirmActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun getLayout(): Int = R.layout.wxpayentry_activity

    private var api: IWXAPI? = null

    override fun init() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api?.handleIntent(intent, this)
        EventBus.getDefault().register(this)
    }

    override fun setListener() {

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the intent just passed to the
        // SDK.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only errCode 0 counts as success; any other code shows the failure message and opens
            // nothing.
            if (resp.errCode == 0) {
                showToast("支付成功")
                startActivity<PayConfirmActivity>("price" to "0")
            } else {
                showToast("支付失败")
            }
            finish()
        }
    }

    // Closes this screen when a "pay" event is posted on the bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPay(string: String) {
        if (string == "pay")
            finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in init, so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this)
    }

}
