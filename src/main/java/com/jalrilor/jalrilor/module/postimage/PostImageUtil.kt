/*
 * Uploads one picked image as a multipart form and reports the outcome to an ImageService. image
 * starts a background block that builds the request and enqueues it on a new OkHttpClient.
 * OkHttp's callbacks then parse the JSON reply into Image and switch to the UI thread to deliver a
 * path, a failure message or the server's message.
 */
package com.jalrilor.jalrilor.module.postimage

import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem
import com.jalrilor.jalrilor.Bean.Image
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import java.io.File
import java.io.IOException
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

class PostImageUtil(val info:ImageService){


    fun image(url: ImageItem){//上传图片

        doAsync {
            //图片上传

            val imageUrl=File(url.path)

            // The file is sent as part "fileData" with the fixed filename "head_image" and type
            // image/jpg, whatever the picked file's real format.
            val file_body=RequestBody.create(MediaType.parse("image/jpg"),imageUrl)
            val requestBody=  MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("fileData","head_image",file_body)
                    .build()

            // The sec header is MD5Util.encrypt over a fixed prefix joined to this same URL, so
            // changing the endpoint means changing both strings.
            val request= Request.Builder().url("https://api.orderhub.example/Customer/cuploadpic/uploadpic")
                    .addHeader("sec", MD5Util.encrypt("YOUR_APP_SECRET"+"https://api.orderhub.example/Customer/cuploadpic/uploadpic"))
                    .post(requestBody)
                    .build()
            val httpBuilder=OkHttpClient.Builder()
            val okHttpClient=httpBuilder.build()
            okHttpClient.newCall(request).enqueue(object :Callback{
                override fun onFailure(call: Call, e: IOException) {
                    uiThread{//失败返回
                        info.getImageListFail(e.toString())
                        info.hide()
                    }
                }
                override fun onResponse(call: Call, response: Response) {
                    info.hide()

                    // Any exception while reading or parsing the body, including a null body,
                    // yields null, which is then reported with the HTTP status message.
                    val bean=try{
                        Gson().fromJson(response.body()!!.string(),Image::class.java)
                    }catch(e:Exception){
                        null
                    }
                    if(bean==null){
                        uiThread{//失败
                            info.getImageListFail(response.message())
                        }
                        return
                    }
                    // rspCode 0 counts as success; any other code shows rspMsg as a toast and does
                    // not call getImageListFail.
                    if(bean.header.rspCode==0){
                        uiThread{//成功
                            info.getImageListSucc(bean.body.imgPath)
                        }
                    }else{
                        uiThread {//失败
                            info.ShowToast(bean.header.rspMsg)
                        }
                    }
                }
            })




        }




    }

}
