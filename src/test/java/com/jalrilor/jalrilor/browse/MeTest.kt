/*
 * Checks the Me tab of MainActivity before and after a login, and the handling of push events: a
 * registration broadcast stores its id in the register preferences, and an opened notification
 * leads to the tabs screen. Screens starts the screens, records the intents they start and closes
 * them after each test.
 */
package com.jalrilor.jalrilor.browse

import android.content.Context
import android.content.Intent
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.MainActivity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.mian.PassWalletActivity
import com.jalrilor.jalrilor.module.jpush.MyReceive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Me tab, and opening from a push notification. */
@RunWith(RobolectricTestRunner::class)
class MeTest {
    @get:Rule val backend = Backend()
    private val screens = Screens(backend)
    private val app get() = RuntimeEnvironment.getApplication()

    @After fun close() = screens.close()

    @Test
    fun theMeTabShowsTheLoggedInUserAndItsEntriesAskForALoginFirst() {
        val main = screens.start(MainActivity::class.java)
        screens.tap(main.findViewById(R.id.me))
        // Reads a view's text on the tabs screen; main stays open for the whole test, so the
        // helper works before and after the login.
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        assertEquals("点击登录", text(R.id.me_login_title))
        val gate = screens.started { screens.tap(main.findViewById(R.id.me_worker)) }
        assertEquals(LoginPassActivity::class.java.name, gate.component!!.className)
        assertEquals("您还没有登陆，请登录", ShadowToast.getTextOfLatestToast())

        backend.login()
        // The tabs screen is paused and resumed so it reloads the user after the login, and the
        // title is awaited because the data arrives asynchronously.
        screens.open.last().pause().resume()
        backend.await { text(R.id.me_login_title) == "tester" }
        assertEquals("个人用户", text(R.id.me_type))
        assertEquals("0.00", text(R.id.me_wallet))
        assertEquals("1张", text(R.id.me_ticket))
        // The money entry opens the wallet screen with the shown balance passed on as a string
        // extra.
        val wallet = screens.started { screens.tap(main.findViewById(R.id.me_money)) }
        assertEquals(PassWalletActivity::class.java.name, wallet.component!!.className)
        assertEquals("0.00", wallet.getStringExtra("balance"))
    }

    @Test
    fun anOpenedNotificationOpensTheTabsAndKeepsTheRegistrationIdForTheLogin() {
        val prefs = app.getSharedPreferences("register", Context.MODE_PRIVATE)
        // The registration broadcast starts no screen; it only stores the registration id under
        // RegistrationID in the register preferences.
        app.sendBroadcast(Intent("cn.jpush.android.intent.REGISTRATION"))
        screens.settle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(JPushInterface.getRegistrationID(app), prefs.getString("RegistrationID", null))

        // onReceive is called directly with an opened-notification intent, and the tabs screen it
        // asks for is then started with that intent, which must set up without throwing.
        val open = screens.started { MyReceive().onReceive(app, Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)) }
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        screens.start(MainActivity::class.java, open)
    }
}
