/*
 * Runs one signed HTTP request on its own thread and hands the response text to the given Handler
 * as message.obj.
 */
package com.jalrilor.jalrilor.service

import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.Toast

import com.jalrilor.jalrilor.util.HttpUtil

class GetcityThread(context: Context, hand: Handler, idname:String, _id:String, uri:String) : Thread() {
    private var hand: Handler? = hand
    private var context: Context? =context
    /**
     * The message is obtained once at construction, so each thread delivers at most one reply.
     */
    private var message= hand.obtainMessage()
    private var idname:String? =idname
    private var _id:String? =_id
    private var uri:String? =uri

    override fun run() {
        super.run()
        getdate()
    }

    fun getdate(){
        var date = ""
        // Header "sec" is the MD5 of the uri, and idname=_id is added as a key/value pair.
        HttpUtil.putHead("sec", HttpUtil.setMD5(uri!!))
                .putKeyCode(idname!!,_id!!)
                .AskHead(uri!!, object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        date = content.toString()
                        message.obj=date
                        hand!!.sendMessage(message)
                        Log.e("获取到的地区",date)

                    }

                    // On error only a Toast is shown and no message is sent, so the handler hears
                    // nothing.
                    override fun Error(e: String?) {
                        Toast.makeText(context,"服务器连接失败~",Toast.LENGTH_LONG).show()
                    }

                })
    }

}
