package com.jalrilor.jalrilor.util

import android.app.Activity
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.WindowManager

object StatusBarUtils {
    /** Colours the status bar with the colour resource on API 21+; older systems keep theirs. */
    fun setWindowStatusBarColor(activity: Activity, colorRes: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        }
    }
}
