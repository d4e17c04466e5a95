/*
 * Wraps Robolectric so the browse tests can drive screens the way a user would. start builds and
 * resumes an activity and keeps its controller in open, started and next capture the activity that
 * a tap asks for, and tap, tapItem and settle advance the main looper between steps. Every
 * controller stays in open until close tears them down, newest first.
 */
package com.jalrilor.jalrilor.browse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import com.jalrilor.jalrilor.Backend
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starts screens as the system would, taps their views, and closes them after the test (ending their EventBus subscriptions). */
class Screens(private val backend: Backend) {
    /**
     * Controllers in the order they were started; tests take the last one to pause and resume the
     * newest screen.
     */
    val open = ArrayList<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The controller is recorded before setup, so a screen whose setup throws is still closed
     * afterwards.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { open.add(it) }.setup().get()

    /** Runs [action] and returns the intent of the activity it starts. */
    fun started(action: () -> Unit): Intent {
        val shadow = shadowOf(app)
        // Drains the intents started earlier, so the one returned is the one that action starts.
        while (shadow.nextStartedActivity != null) Unit
        action()
        // The start may only follow an answer from the background, so it is awaited; peeking
        // leaves the intent queued for the next line to take.
        backend.await { shadow.peekNextStartedActivity() != null }
        return shadow.nextStartedActivity
    }

    /** Runs [action] and starts the activity it asks for. */
    @Suppress("UNCHECKED_CAST")
    fun next(action: () -> Unit): Activity = started(action).let { start(Class.forName(it.component!!.className) as Class<Activity>, it) }

    /**
     * Reversed so newer screens are torn down before older ones; runCatching keeps one failed
     * teardown from skipping the rest.
     */
    fun close() = open.asReversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** Lets [ms] of real time pass for the stand-in's answers while the main looper runs. */
    fun settle(ms: Long = 200) {
        val end = System.currentTimeMillis() + ms
        backend.await { System.currentTimeMillis() > end }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Taps [v] once the double-tap guard's half second has passed. */
    fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(v.performClick())
        // Running the work the click posted lets its effects be asserted right after the tap.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tapItem(list: AbsListView, position: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The row view passed in is newly built by the adapter, not the one on screen, and the row
        // id is simply its position.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of each row of [list], joined per row. */
    fun rows(list: AdapterView<*>): List<String> =
        (0 until (list.adapter?.count ?: 0)).map { Backend.texts(list.adapter.getView(it, null, list as ViewGroup)).joinToString(" ") }
}
