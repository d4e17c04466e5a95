// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), which the registries don't serve:
// no push service; the registration id is generated once and kept in the app's preferences.
package cn.jpush.android.api

import android.content.Context
import java.util.UUID

object JPushInterface {
    const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"

    @Synchronized
    fun getRegistrationID(context: Context): String {
        val prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE)
        return prefs.getString("registration_id", null) ?: UUID.randomUUID().toString().replace("-", "").substring(0, 19)
                .also { prefs.edit().putString("registration_id", it).commit() }
    }
}
