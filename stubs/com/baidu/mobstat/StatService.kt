// Stand-in for Baidu Mobile Statistics' StatService (com.baidu.mobstat), which the registries don't serve:
// no analytics is sent; page starts and ends are only logged.
package com.baidu.mobstat

import android.content.Context
import android.util.Log

object StatService {
    fun onPageStart(context: Context?, pageName: String) {
        Log.d("StatService", "page start: $pageName")
    }

    fun onPageEnd(context: Context?, pageName: String) {
        Log.d("StatService", "page end: $pageName")
    }
}
