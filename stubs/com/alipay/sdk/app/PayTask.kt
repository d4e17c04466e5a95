// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which the registries don't serve (billing):
// nothing is charged; payV2 answers "6001" (not paid) unless a test has called setPaidForTest(true).
package com.alipay.sdk.app

import android.app.Activity
import org.json.JSONObject
import java.net.URLDecoder

class PayTask(private val activity: Activity) {
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        val result = HashMap<String, String>()
        if (!paid) {
            result["resultStatus"] = "6001"
            result["result"] = "{}"
            result["memo"] = "用户中途取消"
            return result
        }
        val order = HashMap<String, String>()
        for (part in orderInfo.split("&")) {
            val i = part.indexOf('=')
            if (i > 0) order[part.substring(0, i)] = URLDecoder.decode(part.substring(i + 1), "UTF-8")
        }
        val biz = try { JSONObject(order["biz_content"] ?: "{}") } catch (e: Exception) { JSONObject() }
        val response = JSONObject().put("code", 10000).put("msg", "Success").put("app_id", order["app_id"])
                .put("out_trade_no", biz.optString("out_trade_no")).put("trade_no", "TEST" + System.currentTimeMillis())
                .put("total_amount", biz.optString("total_amount")).put("seller_id", biz.optString("seller_id"))
                .put("charset", order["charset"]).put("timestamp", order["timestamp"])
        result["resultStatus"] = "9000"
        result["result"] = JSONObject().put("alipay_trade_app_pay_response", response)
                .put("sign", order["sign"]).put("sign_type", order["sign_type"]).toString()
        result["memo"] = ""
        return result
    }

    companion object {
        @Volatile
        private var paid = false

        /** Tests only: makes payV2 answer "9000" (paid). The app never calls this. */
        @JvmStatic
        fun setPaidForTest(paid: Boolean) {
            this.paid = paid
        }
    }
}
