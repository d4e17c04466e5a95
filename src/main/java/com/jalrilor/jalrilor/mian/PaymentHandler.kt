/*
 * Receives payment results on the main looper for a PaymentActivity, then either moves it to the
 * success screen or shows a failure toast.
 */
package com.jalrilor.jalrilor.mian

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.Bean.ALI
import org.jetbrains.anko.startActivity

class PaymentHandler(val activity:PaymentActivity ,looper: Looper): Handler(looper) {
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        if (msg != null) {
            // Only messages with what equal to 1 are handled, and their obj must be a HashMap of
            // strings or the cast throws.
            if (msg.what==1) {
                var result = msg.obj as HashMap<String, String>
                // Only status "9000" takes the success path. It passes the text of pay_money to
                // PaySuccessActivity as "money", then finishes the payment screen.
                if (result["resultStatus"] == "9000") {
                    var data = result["result"]
                    var ali = Gson().fromJson(data, ALI::class.java)
                    if (ali!=null){
                       ali.alipay_trade_app_pay_response?.code
                    }
                    var money = activity.findViewById(R.id.pay_money) as TextView
                    activity.startActivity<PaySuccessActivity>("money" to money.text)
                    activity.finish()
                } else {
                    activity.showToast("支付失败,请稍后再试~~")
                }
            }

        }
    }
}
