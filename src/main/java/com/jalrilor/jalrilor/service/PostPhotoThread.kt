/*
 * Uploads a list of local photos one by one. Each photo is compressed, checked against a 2 MB
 * limit and posted as a multipart form with auth, w and h. Requests are queued asynchronously, so
 * the loop does not wait for replies, and the callbacks run on OkHttp threads. The handler gets
 * arg1=1 with the full ImageEntity list once every photo succeeds, or arg1=0 with an error text.
 */
package com.jalrilor.jalrilor.service

import android.app.Activity
import android.net.Uri
import android.os.Message
import android.util.Log

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ImageEntity
import com.jalrilor.jalrilor.Bean.PhotoBean
import com.jalrilor.jalrilor.util.BitmapToByte
import com.jalrilor.jalrilor.util.HttpUtil

import id.zelory.compressor.Compressor

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class PostPhotoThread(private val photolist: List<String>, private val handler: android.os.Handler, private val auth:String,private val w:String,private val h:String,private val context: Activity):Thread() {
    /**
     * Set from a callback thread and checked after each enqueue. Because replies arrive later, it
     * usually stops only photos that are queued after the failure is seen.
     */
    private var failed=false
    override fun run() {
        super.run()
        var list=ArrayList<ImageEntity>()
        var client = OkHttpClient()
        for (n in 0 until photolist.size){
            var file:File?=null
            try {
               // A compression failure reports an error and ends the loop, but uploads that were
               // already queued still finish.
               file=Compressor(context).compressToFile(File(photolist[n]))
            } catch (e: IOException) {
                val message = Message()
                message.arg1=0
                message.obj="图片异常,请重新上传~"
                handler.sendMessage(message)
                e.printStackTrace()
                break
            }
            var file1= BitmapToByte.uri2File(Uri.fromFile(file),context)
            // available() serves as the file size; the limit is 2*1024*1024 = 2097152 bytes,
            // checked on the file that uri2File returns for the compressed image.
            val available: Int = FileInputStream(file1).available()
            if (available>2*1024*1024){
                val message = Message()
                message.arg1=0
                message.obj="请上传小于2M图片~"
                handler.sendMessage(message)
                break
            }

            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            if (file!!.exists()) {
                val photo = RequestBody.create(MediaType.parse("image/*"), file)
                requestBody.addFormDataPart("file", file.name, photo)
                requestBody.addFormDataPart("auth", auth)
                requestBody.addFormDataPart("w",w)
                requestBody.addFormDataPart("h",h)
                val request = Request.Builder()
                        .url(HttpUtil.toServer("http://uploads.example/upload.php"))
                        .post(requestBody.build())
                        .tag("tag")
                        .build()
                // newBuilder().build() creates a client that shares the base client's connection
                // pool and dispatcher.
                val call = client.newBuilder()
                        .build()
                        .newCall(request)
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        val message = Message()
                        message.arg1=0
                        message.obj="上传图片失败~请重新上传~"
                        handler.sendMessage(message)
                    }

                    override fun onResponse(call: Call, response: Response) {

                        // The whole body is read as a string; rspCode 0 means success.
                        var result=response.body()!!.string()
                        Log.e("上传照片返回数据：",result)
                        var bean=Gson().fromJson(result,PhotoBean::class.java)
                        var (head,body)=bean
                        if (head.rspCode==0){
                            var imagebean=ImageEntity(body.url,body.thumb)
                            // Locked because callbacks can run at the same time. The add and the
                            // size check happen together, so exactly one callback sees completion.
                            // For example, with 3 photos only the callback whose add makes the
                            // size 3 sends the list. If any upload fails or the loop breaks early,
                            // the size never reaches photolist.size and no success message is
                            // sent.
                            val done=synchronized(list){ list.add(imagebean); list.size==photolist.size }
                            if (done){
                                var message= Message()
                                message.arg1=1
                                message.obj=list
                                handler.sendMessage(message)
                            }

                        }else{
                            // The server's rspMsg is passed on as the error text.
                            val message = Message()
                            message.arg1=0
                            message.obj=head.rspMsg
                            handler.sendMessage(message)
                            failed=true
                        }

                    }

                })
            }
            if (failed){
                break
            }
        }
    }
}
