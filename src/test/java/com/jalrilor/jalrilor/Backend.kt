/*
 * A JUnit rule that starts a BackendServer before each test, stops it after, and resets shared app
 * state. await pumps the main looper while replies arrive. post, login, next and texts let tests
 * call the server, sign in, and follow and read screens.
 */
package com.jalrilor.jalrilor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs the backend stand-in in-process for a test and points the app at it through `jalrilor.server`.
 * Each test starts with a fresh EventBus (screens of an earlier test stay subscribed to the old one)
 * and no screen left in the started queue.
 */
class Backend : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        // Clears EventBus's static default instance by reflection, so the next getDefault() builds
        // a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").run { isAccessible = true; set(null, null) }
        // Drains the queue of started activities, so next() sees only starts made during this
        // test.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        // Port 0 lets the server pick any free port, and baseUrl() gives the address to use.
        server = BackendServer.start(0)
        System.setProperty("jalrilor.server", server.baseUrl())
    }

    override fun after() {
        server.stop()
        // Cleared so a later run does not point at the stopped server.
        System.clearProperty("jalrilor.server")
    }

    /** Runs the main looper until [done] holds, while the app's requests are answered on other threads. */
    fun await(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs all queued main-thread work, including reply callbacks the app posted, before
            // checking done.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // On timeout, fails with an IllegalStateException that carries the latest toast text.
            check(System.currentTimeMillis() < end) { "timed out; last toast: ${ShadowToast.getTextOfLatestToast()}" }
            Thread.sleep(20)
        }
    }

    /** Waits until a toast with [text] shows. */
    fun awaitToast(text: String) = await { ShadowToast.getTextOfLatestToast()?.toString()?.contains(text) == true }

    /** A form post straight to the stand-in, as the app sends it; returns the answer's JSON. */
    fun post(path: String, vararg fields: Pair<String, String>): JSONObject {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(server.baseUrl() + path).post(form).build()
        // A synchronous call on the test thread; use closes the response after the body is read.
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body()!!.string()) }
    }

    /** Registers [phone] with password 123456 and logs in, keeping the token where the app keeps it. */
    fun login(phone: String = "13800000001"): String {
        post("c_api/User/sendRegisterSms", "phone" to phone)
        // The code comes from the server's record of the last SMS sent to the phone.
        post("c_api/User/register_v210", "phone" to phone, "userName" to "tester", "code" to server.lastSms(phone),
            "password" to "123456", "userType" to "0", "beinvitecode" to "", "Province" to "北京市", "City" to "北京市", "Area" to "东城区")
        val body = post("c_api/User/login", "phone" to phone, "password" to "123456", "deviceId" to "", "versions" to "1.0.0")
            .getJSONObject("body")
        val token = body.getString("access_token")
        // commit writes at once, so screens opened next already read the token and login flag from
        // the register preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("register", Context.MODE_PRIVATE).edit()
            .putString("access_token", token).putString("phone", phone).putString("user_name", body.getString("user_name"))
            .putBoolean("login", true).commit()
        return token
    }

    companion object {
        /** Starts the activity that [from] asked for last, as the system would. */
        fun next(from: Activity): Activity {
            // nextStartedActivity removes the intent it returns, so each call moves one step
            // forward.
            val intent: Intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        }

        /** The texts a screen shows. */
        fun texts(view: View): List<String> = when {
            // A hidden view skips its whole subtree. Blank texts are dropped, and EditTexts count
            // as TextViews.
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
