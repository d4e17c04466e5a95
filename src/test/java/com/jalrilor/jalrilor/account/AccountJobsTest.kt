/*
 * Drives the account screens end to end under Robolectric against the Backend rule: password login
 * from the Me tab, SMS-code login, personal and business registration, forgotten-password reset,
 * password change and logout. Each test opens activities, fills fields with the type and tap
 * extensions, and reaches screens opened by a tap through Backend.next on the activity that
 * started them. It then waits for a toast or condition with backend.await and checks the shared
 * "register" preferences or asks the server directly through backend.post. SMS codes are read back
 * with backend.server.lastSms, so a code must be requested and its sent toast awaited before it is
 * typed.
 */
package com.jalrilor.jalrilor.account

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.MainActivity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.mian.PassManageActivity
import com.jalrilor.jalrilor.mian.ServiceActivity
import com.jalrilor.jalrilor.mian.SettingActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @get:Rule val backend = Backend()
    private val phone = "13900000002"

    /**
     * Logs the phone in through the backend, then clears the app's stored preferences, so the
     * screens start signed out for an account the server already knows.
     */
    private fun registered() {
        backend.login(phone)
        prefs().edit().clear().commit()
    }

    /**
     * Opens a fresh password-login screen and submits the phone with the given password; the
     * request is asynchronous, so callers await the toast themselves and use the returned activity
     * for isFinishing checks.
     */
    private fun loginPass(password: String): Activity {
        val a = Robolectric.buildActivity(LoginPassActivity::class.java).setup().get()
        a.type(R.id.login_pass_ID, phone)
        a.type(R.id.login_pass_pass, password)
        a.tap(R.id.login_pass_button)
        return a
    }

    @Test
    fun job3_logInWithPasswordFromTheMeTab() {
        registered()
        // The controller is kept, not just the activity, so the test can later pause, resume and
        // destroy MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().tap(R.id.me)
        val title = main.get().findViewById<TextView>(R.id.me_login_title)
        // Signed out, the Me tab's title shows the tap-to-login prompt; the same TextView is
        // checked again after login.
        assertEquals("点击登录", title.text.toString())
        main.get().tap(R.id.me_login)
        // Backend.next gives the screen MainActivity started from the login entry, here the
        // password-login screen.
        val a = Backend.next(main.get())
        a.type(R.id.login_pass_ID, phone)
        a.type(R.id.login_pass_pass, "123456")
        a.tap(R.id.login_pass_button)
        backend.awaitToast("登陆成功")
        // A successful login finishes the login screen, and the preferences then hold the login
        // flag, the phone and the server's user name.
        assertTrue(a.isFinishing)
        assertTrue(prefs().getBoolean("login", false))
        assertEquals(phone, prefs().getString("phone", ""))
        assertEquals("tester", prefs().getString("user_name", ""))
        // Pausing and resuming makes MainActivity refresh, and the title changes asynchronously,
        // so it is awaited rather than read at once.
        main.pause().resume()
        backend.await { title.text.toString() == "tester" }
        main.pause().stop().destroy()
    }

    @Test
    fun job4_logInWithSmsCode() {
        registered()
        // The subscriber is registered before login so it records both posted strings in the order
        // they arrive.
        val events = Events().also { EventBus.getDefault().register(it) }
        val pass = Robolectric.buildActivity(LoginPassActivity::class.java).setup().get()
        // This button leads from password login to the SMS-code login screen.
        pass.tap(R.id.login_pass_phone)
        val a = Backend.next(pass)
        a.type(R.id.login_code_phone, phone)
        a.tap(R.id.code_button)
        backend.awaitToast("验证码已发送")
        // The code is read from the fake server only after the sent toast, when it is known to
        // exist.
        a.type(R.id.login_code_card, backend.server.lastSms(phone))
        a.tap(R.id.login_code_button)
        backend.awaitToast("登陆成功")
        assertTrue(a.isFinishing)
        assertTrue(prefs().getBoolean("login", false))
        // The access token stored by the SMS login is accepted by User/index with rspCode 0.
        assertEquals(0, backend.post("c_api/User/index", "access_token" to prefs().getString("access_token", "")!!)
            .getJSONObject("header").getInt("rspCode"))
        // HireFragment reloads its orders on "isLogin"; MainActivity refreshes badges on "num".
        assertEquals(listOf("num", "isLogin"), events.strings)
        // Unregistering keeps the default EventBus from holding this subscriber into later tests.
        EventBus.getDefault().unregister(events)
    }

    /**
     * Collects every String posted on the default EventBus, in arrival order.
     */
    class Events {
        val strings = mutableListOf<String>()
        @Subscribe fun onEvent(s: String) { strings += s }
    }

    /**
     * Walks the whole registration flow for one account; the phone parameter shadows the class
     * field, so each call registers its own number.
     */
    private fun register(business: Boolean, phone: String) {
        val pass = Robolectric.buildActivity(LoginPassActivity::class.java).setup().get()
        pass.tap(R.id.login_pass_register)
        val next = Backend.next(pass)
        next.tap(if (business) R.id.register_next_business else R.id.register_next_preson)
        next.tap(R.id.register_next_user)
        // The type dialog appears asynchronously; row 1's text is clicked to choose a type.
        backend.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val types = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.dialog_list)
        types.row(1).findViewById<View>(R.id.dialog_text).performClick()
        next.type(R.id.register_next_name, "新用户")
        // A business account first submits an unknown invitation code and must get the not-found
        // toast before the valid code is entered.
        if (business) {
            next.type(R.id.register_next_code, "NOPE")
            next.tap(R.id.register_next_button)
            backend.awaitToast("该邀请码不存在，请您确认~")
            next.type(R.id.register_next_code, "WH8888")
        }
        next.tap(R.id.register_next_button)
        // The next screen starts after a server round trip, so the test waits until one is queued.
        backend.await { shadowOf(next).peekNextStartedActivity() != null }
        val reg = Backend.next(next)
        pickRegion(backend, reg)
        reg.tap(R.id.register_text)
        backend.await { shadowOf(reg).peekNextStartedActivity() != null }
        // The register_text link opens a page whose link extra contains "protocol".
        assertTrue(shadowOf(reg).nextStartedActivity.getStringExtra("link")!!.contains("protocol"))
        reg.type(R.id.register_phone, phone)
        reg.tap(R.id.register_code_button)
        backend.awaitToast("验证码已发送")
        reg.type(R.id.register_code, backend.server.lastSms(phone))
        reg.type(R.id.register_password, "abcdef")
        reg.tap(R.id.register_box)
        reg.tap(R.id.register_button)
        backend.awaitToast("注册成功,请登录~")
        // Success finishes both registration screens.
        assertTrue(reg.isFinishing && next.isFinishing)
        // Logging in on the server with the new password proves the account exists and stored the
        // typed name.
        val login = backend.post("c_api/User/login", "phone" to phone, "password" to "abcdef", "deviceId" to "", "versions" to "")
        assertEquals("新用户", login.getJSONObject("body").getString("user_name"))
    }

    @Test
    fun job5_registerPersonalAndBusinessAccounts() {
        // Two different phones are used so the second registration does not collide with the
        // first.
        register(false, "13900000011")
        register(true, "13900000012")
    }

    @Test
    fun job6_resetForgottenPasswordThenLogIn() {
        registered()
        val pass = Robolectric.buildActivity(LoginPassActivity::class.java).setup().get()
        pass.tap(R.id.login_pass_forget)
        val code = Backend.next(pass)
        code.type(R.id.forget_code_phone, phone)
        code.tap(R.id.forget_code_send)
        backend.awaitToast("验证码已发送")
        // After sending the code, the code screen starts the reset form, which takes the code and
        // the new password twice.
        val reset = Backend.next(code)
        reset.type(R.id.forget_code, backend.server.lastSms(phone))
        reset.type(R.id.forget_pass, "newpass1")
        reset.type(R.id.forget_again, "newpass1")
        reset.tap(R.id.forget_button)
        backend.awaitToast("修改成功，请用新密码登录")
        assertTrue(reset.isFinishing)
        // The reset is proven by a normal password login with the new password.
        loginPass("newpass1")
        backend.awaitToast("登陆成功")
    }

    @Test
    fun job7_changePasswordFromTheOldOne() {
        // Preferences are not cleared here, so the app is signed in when PassManageActivity opens.
        backend.login(phone)
        val manage = Robolectric.buildActivity(PassManageActivity::class.java).setup().get()
        manage.tap(R.id.pass_login)
        val a = Backend.next(manage)
        a.type(R.id.modify_pass, "123456")
        a.type(R.id.modify_new_pass, "654321")
        a.type(R.id.modify_again_pass, "654321")
        a.tap(R.id.modify_button)
        // The change waits for the confirmation dialog's right button.
        confirm()
        backend.awaitToast("修改成功")
        assertTrue(a.isFinishing)
        // Clearing preferences signs the app out so the new password must be used to log in.
        prefs().edit().clear().commit()
        loginPass("654321")
        backend.awaitToast("登陆成功")
    }

    @Test
    fun job8_logOut() {
        // The token is kept to check on the server after logout.
        val token = backend.login(phone)
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.set_edit).visibility)
        a.tap(R.id.set_edit)
        confirm()
        backend.await { a.isFinishing }
        assertFalse(prefs().getBoolean("login", true))
        // Logout stores an empty access_token; the null default would show if the key were
        // removed.
        assertEquals("", prefs().getString("access_token", null))
        // The old token, which had rspCode 0 while signed in, now gets 1002 from User/index.
        assertEquals(1002, backend.post("c_api/User/index", "access_token" to token).getJSONObject("header").getInt("rspCode"))
        // Opened while signed out, ServiceActivity starts the password-login screen.
        val gate = Robolectric.buildActivity(ServiceActivity::class.java).setup().get()
        backend.await { shadowOf(gate).peekNextStartedActivity() != null }
        assertEquals(LoginPassActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)
    }
}
