/*
 * Builds one PayReq field by field through WXPayBuilder and sends it with the WeChat SDK. The
 * setters may run in any order, and each returns the builder. build() wraps that same request
 * object, and toWXPayNotSign creates the API for the request's app id, registers it and sends the
 * request.
 */
package com.jalrilor.jalrilor.util

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** A WeChat payment of an order the server signed; the answer comes to wxapi.WXPayEntryActivity. */
class WXPayUtils private constructor(private val req: PayReq) {

    fun toWXPayNotSign(ctx: Context) {
        val api = WXAPIFactory.createWXAPI(ctx, req.appId)
        api.registerApp(req.appId)
        api.sendReq(req)
    }

    class WXPayBuilder {
        private val req = PayReq()

        fun setAppId(v: String?) = apply { req.appId = v }
        fun setPartnerId(v: String?) = apply { req.partnerId = v }
        fun setPrepayId(v: String?) = apply { req.prepayId = v }
        fun setPackageValue(v: String?) = apply { req.packageValue = v }
        fun setNonceStr(v: String?) = apply { req.nonceStr = v }
        fun setTimeStamp(v: String?) = apply { req.timeStamp = v }
        fun setSign(v: String?) = apply { req.sign = v }
        fun build() = WXPayUtils(req)
    }
}
