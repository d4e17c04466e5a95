/*
 * A JUnit rule that acts as the user on real activities under Robolectric, keeping track of every
 * screen it opens. A test opens the first screen with open, taps with tap, takes the screen a tap
 * started with next, and waits with until, which also advances the main looper and destroys
 * screens that have finished. Screens started for a result are answered with answer, dialogs are
 * found once they show, and toasts are checked by exact text. The order and detail helpers read
 * the newest waiting order back from the server through the same backend.
 */
package com.jalrilor.jalrilor.issue

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.*
import android.widget.*
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * A user on the app's screens: taps spaced past ClickUtils' double-tap guard, finished screens destroyed as the
 * system would, and every screen destroyed after the test (their EventBus subscriptions outlive a test otherwise).
 */
class Steps(private val backend: Backend) : ExternalResource() {
    /**
     * Controllers of screens still alive: open adds them, until drops the finished ones, and after
     * destroys the rest.
     */
    private val live = ArrayList<ActivityController<out Activity>>()

    override fun after() = live.forEach { it.pause().stop().destroy() }

    /**
     * setup takes the screen through create, start and resume before it is returned.
     */
    fun <T : Activity> open(c: Class<T>, i: Intent = Intent()): T = Robolectric.buildActivity(c, i).setup().also { live.add(it) }.get()

    /** Opens the screen [from] started last. */
    fun next(from: Activity): Activity {
        // Waits for a start, then takes it; the class comes from the intent's component, so only
        // explicit intents can be followed.
        until { shadowOf(from).peekNextStartedActivity() != null }
        val i = shadowOf(from).nextStartedActivity
        return open(Class.forName(i.component!!.className) as Class<Activity>, i)
    }

    /** Runs the main looper, frames included, until [done] holds. */
    fun until(done: () -> Boolean) {
        // Each pass moves the main looper forward 20 ms, running due messages and frames, then
        // tests done.
        backend.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }
        // filter makes a new list first, so live can be changed inside forEach.
        live.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); live.remove(it) }
    }

    /** Taps [v]; the screens started before are forgotten, so [next] finds only what this tap starts. */
    fun tap(v: View) {
        // One idle second passes the double-tap guard since the previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Each read takes one queued start, so the empty loop drains them all.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        v.performClick()
        // A single pass lets the click's posted work run and clears finished screens.
        until { true }
    }

    fun tap(a: Activity, id: Int) = tap(a.findViewById<View>(id))

    /** A view of the dialog showing last, once it shows. */
    fun dialog(id: Int): View {
        var v: View? = null
        // Only a dialog still showing counts; a dismissed latest dialog keeps the wait going.
        until { v = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id); v != null }
        return v!!
    }

    /** Answers the screen [from] started for a result (gallery, picker) as that screen would. */
    fun answer(from: Activity, code: Int, data: Intent) {
        // Takes the pending start-for-result and feeds its intent back with the given code, which
        // reaches the screen's onActivityResult.
        val started = shadowOf(from).nextStartedActivityForResult
        shadowOf(from).receiveResult(started.intent, code, data)
        until { true }
    }

    fun type(v: View, id: Int, s: String) = v.findViewById<TextView>(id).setText(s)
    fun type(a: Activity, id: Int, s: String) = type(a.window.decorView, id, s)
    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun toast(text: String, action: () -> Unit) {
        // Resetting first keeps an earlier toast with the same text from passing; the assert then
        // requires this toast to be the latest one.
        ShadowToast.reset()
        action()
        backend.awaitToast(text)
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    /** Taps the row showing [text] in the open list dialog (dialoglist). */
    fun row(text: String) {
        val l = dialog(R.id.dialog_list) as ListView
        // Builds each row fresh and compares its text; first throws when no row matches.
        val p = (0 until l.adapter.count).first { l.adapter.getView(it, null, l).findViewById<TextView>(R.id.dialog_text).text == text }
        tap(l.adapter.getView(p, null, l).findViewById<View>(R.id.dialog_text))
    }

    /** Picks the first entry of each list of a picker of two or three levels (CitySelectView, GoodsTypeView). */
    fun firstOfEach(picker: ViewGroup, levels: Int) = (0 until levels).forEach {
        val l = picker.getChildAt(it) as ListView
        // Each level's list fills only after the level before it is picked.
        until { l.adapter != null && l.adapter.count > 0 }
        item(l, 0)
    }

    /**
     * Clicks position p with id 0, then runs the looper once.
     */
    fun item(l: AbsListView, p: Int) = l.performItemClick(l.adapter.getView(p, null, l), p, 0).also { until { true } }

    fun pickCity(city: Activity) {
        firstOfEach(city.findViewById(R.id.city_view), 3)
        tap(city, R.id.action_right)
    }

    /** The newest order waiting for a master, and its details ([detail]: finishProductOrderDetail or decorationOrderDetail). */
    fun order(token: String) = backend.post("c_api/Order/orderList", "access_token" to token, "status" to "wait_hire", "page" to "1")
        .getJSONObject("body").getJSONArray("list").getJSONObject(0)

    fun detail(token: String, detail: String) =
        backend.post("c_api/Order/$detail", "access_token" to token, "order_id" to order(token).getString("order_id")).getJSONObject("body")

    /** A picture file, as the gallery or the camera leaves one. */
    fun picture(name: String): File = File(RuntimeEnvironment.getApplication().cacheDir, name).also {
        // Writes a 60 by 40 ARGB bitmap as a PNG at quality 100.
        FileOutputStream(it).use { o -> Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o) }
    }
}
