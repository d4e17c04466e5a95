/*
 * Compresses a picked image, refuses it if it exceeds 2 MB, and otherwise uploads it as a
 * multipart form with auth, w and h fields taken from ImageService. Compression and the size check
 * run inside Anko's doAsync, and OkHttp's enqueue then calls back on its own thread. Every outcome
 * is handed to ImageService on the UI thread. ShowToast covers a damaged image, an oversized file
 * or a server error code. getImageListFail covers a network or parse failure, and getImageListSucc
 * receives the parsed body.
 */
package com.jalrilor.jalrilor.util

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Images
import id.zelory.compressor.Compressor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class PostImageUtil(val info:ImageService) {
    /**
     * Holds the compressed file from the latest image call and is overwritten by each new call on
     * the same instance.
     */
    var filedate: File? = null

    //上传图片
    fun image(file: File?, context: Activity) {
        doAsync {
            //上传
            val client = OkHttpClient()

            try {
                // Any compression failure ends the task after a toast, including a null file
                // failing the !! check.
                filedate = Compressor(context).compressToFile(file!!.absoluteFile)
            } catch (e: Exception) {
                uiThread {
                    info.ShowToast("图片错误或损坏~请退出添加商品页面或重试~~")
                }
                return@doAsync
            }
            val btb = BitmapToByte
            val uri = Uri.fromFile(filedate)
            //把uri转换成file用来计算大小
            val imageFile = btb.uri2File(uri, context)
            // 2097152 bytes is 2 × 1024 × 1024. For a freshly opened local file, available() gives
            // the whole file size.
            if (FileInputStream(imageFile).available() > 2097152) {
                uiThread {
                    info.ShowToast("请上传小于2M图片~")
                }
            } else {
                val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                //文件名框，名字随意
                if (filedate != null) {
                    //上传的资源类型 image/*表示任意类型图片
                    val body = RequestBody.create(MediaType.parse("image/*"), filedate)
                    //文件框图片名字
                    requestBody.addFormDataPart("file", filedate!!.name, body)
                }
                //文本框 上传参数
                requestBody
                        .addFormDataPart("auth", info.getAuth())
                        .addFormDataPart("w", info.getW())
                        .addFormDataPart("h", info.getH())


                val request = Request.Builder()
                        //服务器的图片接口
                        .url(HttpUtil.toServer("https://pic.upload.example/upload.php")) //网络请求接口地址
                        .post(requestBody.build())
                        .tag(this)
                        .build()
                // uiThread still works inside OkHttp's callback, because it belongs to the doAsync
                // context and posts to the main thread.
                client.newBuilder().build().newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        uiThread { info.getImageListFail("$e") }
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call?, response: Response?) {
                        val str = response!!.body()!!.string()
                        Log.e("上传照片返回数据：", str)
                        // A body that is not valid JSON for Images yields null instead of
                        // throwing, and is reported with the HTTP status message. rspCode 0 means
                        // success, and any other code shows rspMsg.
                        val image = try { Gson().fromJson(str, Images::class.java) } catch (e: Exception) { null }
                        if (image == null) {
                            uiThread { info.getImageListFail(response.message()) }
                        } else if (image.header.rspCode == 0) {
                            uiThread { info.getImageListSucc(image.body) }
                        } else {
                            uiThread { info.ShowToast(image.header.rspMsg) }
                        }
                    }
                })

            }
        }
    }

}
