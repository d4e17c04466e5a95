/*
 * Drives the login, SMS login, password reset and change, register and feedback screens under
 * Robolectric against a server started for each test. submit fills fields, taps a button and
 * returns the toast shown at once, for checks made before any request. awaitToast waits for
 * messages that come back from the server. One activity is reused across submits, so fields keep
 * earlier text unless set again.
 */
package com.jalrilor.jalrilor.account

import android.app.Activity
import android.content.Intent
import android.widget.Button
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.FeedbackActivity
import com.jalrilor.jalrilor.mian.ForgetPassActivity
import com.jalrilor.jalrilor.mian.LoginCodeActivity
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.mian.ModifyLoginActivity
import com.jalrilor.jalrilor.mian.RegisterActivity
import com.jalrilor.jalrilor.mian.RegisterNextActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The checks the account screens make before sending, and the stand-in's refusals they show. */
@RunWith(RobolectricTestRunner::class)
class AccountChecksTest {
    @get:Rule val backend = Backend()
    /**
     * One phone serves all tests; each test gets a new server, so login() can register it again.
     */
    private val phone = "13900000003"

    /** Fills [fields] (id to text), taps [button] and returns the toast it gave at once. */
    private fun Activity.submit(button: Int, vararg fields: Pair<Int, String>): String {
        // Clears earlier toasts, so the returned text can only come from this tap.
        ShadowToast.reset()
        fields.forEach { type(it.first, it.second) }
        tap(button)
        return toast()
    }

    private inline fun <reified T : Activity> open(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    @Test
    fun passwordLoginChecksAndWrongPassword() {
        // Registers and signs in the phone with password 123456, so 1234567 below is a
        // valid-length but wrong password.
        backend.login(phone)
        val a = open<LoginPassActivity>()
        assertEquals("请输入11位手机账号", a.submit(R.id.login_pass_button, R.id.login_pass_ID to "1390000000", R.id.login_pass_pass to "123456"))
        assertEquals("请输入您的密码", a.submit(R.id.login_pass_button, R.id.login_pass_ID to phone, R.id.login_pass_pass to ""))
        // The phone typed in the previous submit is still in place; only the password changes.
        assertEquals("请输入6到20位密码", a.submit(R.id.login_pass_button, R.id.login_pass_pass to "12345"))
        a.submit(R.id.login_pass_button, R.id.login_pass_pass to "1234567")
        backend.awaitToast("密码错误")
        val button = a.findViewById<Button>(R.id.login_pass_button)
        // After the refusal the button shows 登陆 again and the screen stays open.
        assertEquals("登陆", button.text.toString())
        assertFalse(a.isFinishing)
    }

    @Test
    fun smsLoginChecksAndWrongCode() {
        backend.login(phone)
        val a = open<LoginCodeActivity>()
        assertEquals("请输入11位手机号~", a.submit(R.id.code_button, R.id.login_code_phone to "139"))
        // The phone field still holds "139", so the login button gives its own message, without
        // the tilde.
        assertEquals("请输入11位手机号", a.submit(R.id.login_code_button))
        assertEquals("请输入完整的验证码", a.submit(R.id.login_code_button, R.id.login_code_phone to phone, R.id.login_code_card to "12345"))
        a.submit(R.id.code_button)
        backend.awaitToast("验证码已发送")
        val code = backend.server.lastSms(phone)
        // Picks a six-digit code that is sure to differ from the one sent.
        a.submit(R.id.login_code_button, R.id.login_code_card to if (code == "000000") "111111" else "000000")
        backend.awaitToast("验证码错误")
        a.submit(R.id.login_code_button, R.id.login_code_card to code)
        backend.awaitToast("登陆成功")
    }

    @Test
    fun resetAndChangePasswordChecks() {
        backend.login(phone)
        // Requests a reset code directly; the screen then gets the phone through its extra.
        backend.post("c_api/User/sendResetPasswordSms", "phone" to phone)
        val reset = open<ForgetPassActivity>(Intent().putExtra("phone", phone))
        val code = backend.server.lastSms(phone)
        assertEquals("请输入正确的验证码~", reset.submit(R.id.forget_button, R.id.forget_code to "123"))
        assertEquals("两次输入密码不一致，请确认~", reset.submit(R.id.forget_button, R.id.forget_code to code,
            R.id.forget_pass to "abcdefg", R.id.forget_again to "abcdefh"))
        // The valid code from the previous submit stays filled in; only the passwords change.
        assertEquals("请输入6-20位密码~", reset.submit(R.id.forget_button, R.id.forget_pass to "abc", R.id.forget_again to "abc"))
        reset.submit(R.id.forget_button, R.id.forget_pass to "abcdefg", R.id.forget_again to "abcdefg")
        backend.awaitToast("修改成功，请用新密码登录")

        val modify = open<ModifyLoginActivity>()
        assertEquals("请输入原密码~", modify.submit(R.id.modify_button, R.id.modify_new_pass to "7654321", R.id.modify_again_pass to "7654321"))
        assertEquals("请输入6-20位新密码~", modify.submit(R.id.modify_button, R.id.modify_pass to "abcdefg", R.id.modify_new_pass to "765"))
        assertEquals("两次输入密码不一致，请确认~", modify.submit(R.id.modify_button, R.id.modify_new_pass to "7654321", R.id.modify_again_pass to "1234567"))
        // New and repeated passwords now match as 7654321, so only the wrong original password
        // remains for the server to refuse.
        modify.submit(R.id.modify_button, R.id.modify_pass to "wrong00", R.id.modify_again_pass to "7654321")
        confirm()
        backend.awaitToast("原密码错误")
    }

    @Test
    fun registerChecks() {
        val next = open<RegisterNextActivity>()
        assertEquals("请选择您的注册类型~", next.submit(R.id.register_next_button))
        // After choosing business, an empty invite code is the next refusal.
        next.tap(R.id.register_next_business)
        assertEquals("请填写您的邀请码~", next.submit(R.id.register_next_button))

        // The screen is opened with an empty invite code, user type 0 and a user name as extras.
        val reg = open<RegisterActivity>(Intent().putExtra("beinvitecode", "").putExtra("userType", 0).putExtra("userName", "检查"))
        assertEquals("请选择您的所在地", reg.submit(R.id.register_button))
        pickRegion(backend, reg)
        assertEquals("请输入11位手机号", reg.submit(R.id.register_code_button, R.id.register_phone to "1390"))
        reg.submit(R.id.register_code_button, R.id.register_phone to phone)
        backend.awaitToast("验证码已发送")
        // A four-digit code is refused at once, before the real code is even read.
        assertEquals("验证码输入错误,请重新输入~", reg.submit(R.id.register_button, R.id.register_code to "1234"))
        val code = backend.server.lastSms(phone)
        assertEquals("请输入6-20位密码", reg.submit(R.id.register_button, R.id.register_code to code, R.id.register_password to "abc"))
        // With a valid password, the only thing left to refuse is the unticked agreement box.
        assertEquals("请阅读微活平台协议", reg.submit(R.id.register_button, R.id.register_password to "abcdef"))
        reg.tap(R.id.register_box)
        reg.submit(R.id.register_button)
        backend.awaitToast("注册成功,请登录~")
    }

    @Test
    fun feedbackNeedsMoreThanTwoCharacters() {
        backend.login(phone)
        val a = open<FeedbackActivity>()
        assertEquals("请输入要反馈的意见~", a.submit(R.id.feed_button))
        // 好的 is two characters and is refused; 好的呀, at three, is accepted.
        assertEquals("请输入2个字以上的问题描述~", a.submit(R.id.feed_button, R.id.feed_message to "好的"))
        a.submit(R.id.feed_button, R.id.feed_message to "好的呀")
        backend.awaitToast("提交成功")
    }
}
