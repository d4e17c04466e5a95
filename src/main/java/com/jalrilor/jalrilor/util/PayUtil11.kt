/*
 * Alipay's payV2 blocks, so it runs on a new thread, and its result map is posted to the caller's
 * Handler.
 */
package com.jalrilor.jalrilor.util

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask

object PayUtil11{
    fun ALiPay(activity:Activity,info:String,key:Int,handler:Handler){
        object :Runnable{
            override fun run() {
                val alipay:PayTask= PayTask(activity)
                val result:Map<String,String>  = alipay.payV2(info,true) as Map<String, String>
                val msg:Message= Message()
                // The caller's key lets one Handler tell this payment result apart from its other
                // messages.
                msg.what=key
                msg.obj=result
                handler.sendMessage(msg)

            }
        }.let { Thread(it).start() }
    }
}
