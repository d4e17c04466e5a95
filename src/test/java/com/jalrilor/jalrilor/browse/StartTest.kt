/*
 * Checks what AppStartActivity does at launch: the guide on a first start, the tabs on later
 * starts, a maintenance notice, and a dialog when there is no network. It also checks
 * MainActivity's version check and its update dialog. The first-start flag lives in the register
 * preferences, which Robolectric empties for each test, so every test begins as a first start.
 * Server behaviour is set on backend.server before any screen starts.
 */
package com.jalrilor.jalrilor.browse

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.MainActivity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.AppStartActivity
import com.jalrilor.jalrilor.mian.LeadActivity
import com.jalrilor.jalrilor.mian.SystemUpActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Start and service check; version check and update. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val backend = Backend()
    private val screens = Screens(backend)
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("register", Context.MODE_PRIVATE)

    @After fun close() = screens.close()

    @Test
    fun firstStartShowsTheGuideThenTheTabsLaterStartsGoStraightToTheTabs() {
        lateinit var start: AppStartActivity
        // lateinit lets the lambda hand back the start screen so it can be checked after the guide
        // opens.
        val lead = screens.next { start = screens.start(AppStartActivity::class.java) } as LeadActivity
        assertTrue(start.isFinishing)
        val pager = lead.findViewById<ViewPager>(R.id.lead_viewpager)
        assertEquals(3, pager.adapter!!.count)
        // The guide is moved to its third page and settled before that page's jump button is
        // tapped.
        pager.currentItem = 2
        screens.settle()
        val main = screens.next { screens.tap(lead.findViewById(R.id.pager3_jump)) }
        assertTrue(main is MainActivity && lead.isFinishing)
        // The jump clears isFirstIn, which is what makes the second start below skip the guide.
        assertFalse(prefs.getBoolean("isFirstIn", true))

        val later = screens.started { start = screens.start(AppStartActivity::class.java) }
        assertEquals(MainActivity::class.java.name, later.component!!.className)
        assertTrue(start.isFinishing)
    }

    @Test
    fun maintenanceShowsTheNoticeOverTheStartScreen() {
        backend.server.setMaintenance(true, "2024-06-01 02:00-04:00")
        lateinit var start: AppStartActivity
        val up = screens.next { start = screens.start(AppStartActivity::class.java) } as SystemUpActivity
        assertEquals("升级公告时间2024-06-01 02:00-04:00", up.findViewById<TextView>(R.id.system_up).text.toString())
        // Unlike the other paths, the start screen is not finished: the notice opens over it.
        assertFalse(start.isFinishing)
    }

    @Test
    fun withoutNetworkTheStartAsksForTheSettingsAndGoesOnOnceBack() {
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network info is kept so it can be restored after it has been set to null.
        val online = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        val start = screens.start(AppStartActivity::class.java)
        // Offline, the start screen shows a confirm dialog, and its right button opens the
        // airplane-mode settings.
        val settings = screens.started { screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_right)) }
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, settings.action)
        cm.setActiveNetworkInfo(online)
        // Resuming the start screen after returning from the settings runs the check again, which
        // now goes on to the guide as on any first start.
        val lead = screens.started { screens.open.last().pause().resume() }
        assertEquals(LeadActivity::class.java.name, lead.component!!.className)
        assertTrue(start.isFinishing)

        cm.setActiveNetworkInfo(null)
        val other = screens.start(AppStartActivity::class.java)
        // The left button closes the start screen and leaves a toast asking for a network.
        screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_left))
        assertTrue(other.isFinishing)
        assertEquals("请链接您的网络~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewerVersionOffersTheUpdateAndDownloadsIt() {
        backend.server.setVersion("1.0.1", 2)
        val main = screens.start(MainActivity::class.java)
        backend.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否更新到新版本1.0.1", shadowOf(dialog).message.toString())
        // The positive button starts a view intent typed as an Android package, which hands the
        // download to the installer.
        val install = screens.started { dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun theSameOrAnOlderVersionAsksNothing() {
        for (version in listOf("1.0.0", "0.9.9")) {
            backend.server.setVersion(version, 1)
            // The dialog record is reset each round so that a dialog from an earlier round cannot
            // count, and a second of settling gives the version answer time to arrive.
            ShadowAlertDialog.reset()
            screens.start(MainActivity::class.java)
            screens.settle(1000)
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
    }
}
