package com.jalrilor.jalrilor.util

import android.os.Looper
import com.jalrilor.jalrilor.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpUtilTest {
    @get:Rule val backend = Backend()

    @Test
    fun fullUrlsGoToTheServerSetting() {
        System.setProperty("jalrilor.server", "http://127.0.0.1:9090/")
        assertEquals("http://127.0.0.1:9090/customer/Cusers/", HttpUtil.toServer("https://api.service.example/customer/Cusers/"))
        assertEquals("ws://127.0.0.1:9090", HttpUtil.toServer("ws://203.0.113.10:8282"))
    }

    @Test
    fun answerArrivesOnTheMainThread() {
        var answer: String? = null
        var onMain = false
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/isServicing")).AskHead("c_api/User/isServicing", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) { answer = "error $e" }
            override fun Success(content: String?) {
                onMain = Looper.myLooper() == Looper.getMainLooper()
                answer = content
            }
        })
        backend.await { answer != null }
        assertTrue(answer!!, answer!!.contains("\"is_servicing\":0"))
        assertTrue(onMain)
    }

    @Test
    fun unknownTokenIsRefused() {
        var answer: String? = null
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/index")).putKeyCode("access_token", null).AskHead("c_api/User/index", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) { answer = "error $e" }
            override fun Success(content: String?) { answer = content }
        })
        backend.await { answer != null }
        assertTrue(answer!!, answer!!.contains("1002"))
    }
}
