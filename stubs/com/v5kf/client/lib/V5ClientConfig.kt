// Stand-in for the V5KF customer-service client's V5ClientConfig (com.v5kf.client.lib), which the registries don't serve:
// keeps the settings the app gives it; there is no chat connection in this build.
package com.v5kf.client.lib

import android.content.Context
import android.util.Log
import org.json.JSONObject

class V5ClientConfig private constructor() {
    private var showLog = false
    var logLevel = 0
    var openId: String? = null
    var nickname: String? = null
    var gender = 0
    var vip = 0
    var avatar: String? = null
    var isDefaultServiceByWorker = true
    var deviceToken: String? = null
    var baseInfo: JSONObject? = null
    var userInfo: JSONObject? = null

    fun setShowLog(show: Boolean) {
        showLog = show
    }

    fun shouldUpdateUserInfo() {
        if (showLog) Log.i("V5ClientConfig", "user info will be sent with the next chat")
    }

    companion object {
        private val instance = V5ClientConfig()

        fun getInstance(context: Context) = instance
    }
}
