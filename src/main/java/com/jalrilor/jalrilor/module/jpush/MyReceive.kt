/*
 * Receives push broadcasts. Each broadcast stores the current push registration ID in the
 * "register" preferences and passes it to the V5 client config as the device token. A
 * notification-opened action starts MainActivity, either directly when the app's process is
 * running or through the package launch intent with an extra bundle. Any other action is only
 * logged.
 */
package com.jalrilor.jalrilor.module.jpush

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.jalrilor.jalrilor.MainActivity
import com.v5kf.client.lib.V5ClientConfig

/**
 * 自定义接收器
 */
class MyReceive : BroadcastReceiver() {
    private val TAG = "pushreceiver"
    private lateinit var preferences:SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    override fun onReceive(context: Context?, intent: Intent?) {
        // Throws if the context is null.
        preferences=context!!.getSharedPreferences("register",Context.MODE_PRIVATE)
        editor=preferences.edit()
        var registrationID =JPushInterface.getRegistrationID(context)
        V5ClientConfig.getInstance(context).deviceToken=registrationID
        // commit writes the ID synchronously before the intent is handled.
        editor.putString("RegistrationID",registrationID).commit()

        if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent?.action) {
            if (isProessRunning(context, "com.jalrilor.jalrilor")) {
                val mainIntent = Intent(context, MainActivity::class.java)
                // Starting an activity from a receiver's context requires a new task.
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                val detailIntent = Intent(context, MainActivity::class.java)
                detailIntent.putExtra("detail", "这是一个好锅, 这是app进程存在，直接启动Activity的");

                // startActivities stacks the intents in order, so the detailIntent instance with
                // the "detail" extra ends up on top of mainIntent.
                val intents = arrayOf<Intent>(mainIntent , detailIntent)
                context.startActivities(intents)
            }else{
                val launchIntent = context.packageManager.getLaunchIntentForPackage("com.jalrilor.jalrilor")
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

                val args = Bundle()
                args.putString("detail", "这是一个好锅, 这是app进程不存在，先启动应用再启动Activity的");

                // The detail text travels inside a bundle under "EXTRA_BUNDLE" rather than as a
                // top-level extra.
                launchIntent.putExtra("EXTRA_BUNDLE",args)
                context.startActivity(launchIntent)
            }
        } else {
            Log.d(TAG, "Unhandled intent - " + intent?.action);
        }
    }

    /**
     * Returns true if any running process has exactly the given name; the loop keeps scanning
     * after a match and returns false when nothing matches.
     */
    private fun isProessRunning(context: Context, proessName: String): Boolean {
        var isRunning = false;
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager;
        val lists = am.runningAppProcesses;
        for (info in lists) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
