package com.jalrilor.jalrilor.util

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {
    /** Whether the active network is connected. */
    fun isNetworkAvailable(ctx: Context?): Boolean {
        val cm = ctx?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
