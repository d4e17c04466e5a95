/*
 * Runs one network lookup off the main thread and hands its text result to a Handler. run calls
 * getdate, which asks HttpUtil to post to uri with a "sec" header built from the MD5 of uri and
 * the idname/_id pair. On success the response string is sent to hand. On failure only a Toast is
 * shown.
 */
package com.jalrilor.jalrilor.thread

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast

import com.jalrilor.jalrilor.util.HttpUtil

class GetcityThread(private var context: Context,private var hand:Handler,private val idname:String,private val _id:String,private val uri:String):Thread(){
    /**
     * Obtained from hand at construction, so its target is already hand when Success sends it.
     */
    private var message: Message? = hand.obtainMessage()
    override fun run() {
        super.run()
        getdate()
    }
    fun getdate(){
        var date=""
        HttpUtil.putHead("sec",HttpUtil.setMD5(uri))
                .putKeyCode(idname, _id)
                .AskHead(uri, object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        Toast.makeText(context, "网络异常,请检查您的网络~~", Toast.LENGTH_SHORT).show()
                    }
                    override fun Success(content: String?) {
                        // A null content becomes the string "null" here, never a null obj.
                        date = content.toString()
                        message!!.obj = date
                        hand.sendMessage(message)
                        Log.e("获取到的地区", date)
                    }
                })
    }
}
