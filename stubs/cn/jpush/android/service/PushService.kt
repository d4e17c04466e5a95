// Stand-in for the JPush SDK's PushService (cn.jpush.android.service), which the registries don't serve:
// a service that only stays started; no push connection.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class PushService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null
}
