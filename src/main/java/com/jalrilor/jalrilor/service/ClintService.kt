/*
 * Keeps one WebSocket connection open for as long as the service is started. On open it logs in
 * and joins with the id and access token taken from the starting intent. It reposts server results
 * on EventBus and sends any ClentMessageBean posted on EventBus. A timer sends a heartbeat text
 * every 25 seconds. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.jalrilor.jalrilor.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ClentMessageBean
import com.jalrilor.jalrilor.Bean.FinishServiceBean
import com.jalrilor.jalrilor.Bean.ServiceHead
import com.jalrilor.jalrilor.Bean.ServiceResultBean
import com.jalrilor.jalrilor.util.HttpUtil

import java.net.URI
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ServerHandshake

class ClintService : Service() {

    /**
     * Heartbeat timer; each onStartCommand replaces it, and onDestroy cancels it.
     */
    private var mTimer: Timer? = null
    var client: WebSocketClient? = null
    var id= 0

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)

    }

    @SuppressLint("HandlerLeak")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Falls back to 0 when the intent is null or has no "id" extra. onOpen reads this field
        // when it fires, so a later start command changes the id that is sent.
        id=intent?.getIntExtra("id",0) ?: 0
        val accessToken=intent?.getStringExtra("access_token") ?: ""
        // Cancels the previous heartbeat so that repeated starts do not add another 25-second
        // schedule.
        mTimer?.cancel()
        try {
            client = object : WebSocketClient(URI(HttpUtil.toServer("ws://203.0.113.10:8282")), Draft_6455()) {
                override fun onOpen(handshakedata: ServerHandshake) {
                    Log.e("连接到服务器","连接到服务器")
                    // Login is sent before join; both carry the id as a string and the access
                    // token.
                    client!!.send(Gson().toJson(ClentMessageBean("login", "", "1", id.toString(), accessToken)))
                    client!!.send(Gson().toJson(ClentMessageBean("join", "", "1", id.toString(), accessToken)))
                }
                override fun onMessage(message: String) {
                    Log.e("服务器返回数据",message)
                    // Only the first component of ServiceHead is read here; the full text is
                    // parsed again below when it holds a result.
                    val (message_type)=Gson().fromJson(message,ServiceHead::class.java)
                    if (message_type==10){
                        Log.e("连接服务器","登录成功")
                    }
                    if (message_type==11){
                        Log.e("连接服务器","加入成功")
                    }
                    // The else pairs only with this check. Type 0 is posted, 10, 11 and 12 are
                    // only logged, and any other type is ignored.
                    if (message_type==12){
                        Log.e("服务器","服务器断开")
                    } else
                        if (message_type==0){
                        var bean=Gson().fromJson(message,ServiceResultBean::class.java)
                            EventBus.getDefault().post(bean)
                    }



                }
                override fun onClose(code: Int, reason: String, remote: Boolean) {
                    // Posted on every close, whether the server or this side closed the
                    // connection.
                    EventBus.getDefault().post(FinishServiceBean(true))
                    Log.e("服务器关闭","服务器关闭")
                }
                override fun onError(ex: Exception) {
                    Log.e("服务器报错","服务器报错")
                    ex.printStackTrace()
                }

            }
            // Connection failures are only printed, and the heartbeat is scheduled below whether
            // or not the connection succeeded.
            client!!.connect()
            client!!.connectBlocking()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        mTimer= Timer()
        mTimer!!.schedule(object : TimerTask() {
            override fun run() {
                try {
                    // The exception is caught here so that a failed send leaves the timer running
                    // for the next tick.
                    client!!.send("this,is,heartbeat")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 0, (25000).toLong())//毫秒


        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Runs on the main thread for every ClentMessageBean posted anywhere. It needs client to be
     * set, so onStartCommand must have run first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ClentMessageBean) {
        val text=Gson().toJson(message)
        Log.e("我发送的内容",text)
        client!!.send(text)

    }

    override fun onDestroy() {
        super.onDestroy()
        mTimer?.cancel()
        client!!.close()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Returns null, so the service can only be started and cannot be bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null;
    }
}
