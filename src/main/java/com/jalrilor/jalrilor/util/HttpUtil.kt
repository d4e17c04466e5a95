package com.jalrilor.jalrilor.util

import android.os.Handler
import android.os.Looper
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.net.URI

/**
 * Form POST to the backend: putKeyCode fields, putHead headers, AskHead sends them to a path under the
 * base URL. Every request goes to the server that the system property `jalrilor.server` names; answers
 * and failures reach the listener on the main thread.
 */
class HttpUtil private constructor(private val baseUrl: String) {
    private val keys = HashMap<String, String>()
    private val heads = HashMap<String, String>()

    fun putHead(key: String, values: String): HttpUtil {
        heads[key] = values
        return this
    }

    fun putKeyCode(key: String, value: String?): HttpUtil {
        keys[key] = value ?: ""
        return this
    }

    fun AskHead(url: String, listener: OnDataListener) {
        val service = Retrofit.Builder().baseUrl(baseUrl).build().create(HttpService::class.java)
        val main = Handler(Looper.getMainLooper())
        service.Head(url, keys, heads).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()?.string() ?: response.errorBody()?.string()
                main.post { if (response.isSuccessful) listener.Success(body) else listener.Error(body) }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                main.post { listener.Error(t.message) }
            }
        })
    }

    interface OnDataListener {
        fun Error(e: String?)
        fun Success(content: String?)
    }

    companion object {
        private const val SECRET = "YOUR_API_SECRET"

        /** The backend's base URL: the `jalrilor.server` setting. */
        fun server(): String = System.getProperty("jalrilor.server", "http://127.0.0.1:8080/")!!

        /** A full URL pointed at the backend: its path stays, scheme, host and port are the setting's. */
        fun toServer(url: String): String {
            val server = URI(server())
            val target = URI(url)
            val scheme = if (target.scheme.startsWith("ws")) target.scheme else server.scheme
            return URI(scheme, null, server.host, server.port, target.path, target.query, null).toString()
        }

        fun putHead(key: String, values: String): HttpUtil = HttpUtil(server()).putHead(key, values)

        /** For the older full-URL calls: AskHead's path goes after this base. */
        fun setBase_Url(url: String): HttpUtil = HttpUtil(toServer(url))

        /** The "sec" header: MD5 of the secret, the base URL and the path. */
        fun setMD5(path: String): String = MD5Util.encrypt(SECRET + server() + path)
    }
}
