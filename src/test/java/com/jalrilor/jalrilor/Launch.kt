/*
 * Opens the launcher screen against the in-process server, then repeatedly lets it settle, prints
 * its class and texts, and opens whatever it started. It stops when a screen starts nothing.
 */
package com.jalrilor.jalrilor

import android.app.Activity
import com.jalrilor.jalrilor.mian.AppStartActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, run by the README's start command (not a unit test): the backend stand-in on a free local
 * port, the launcher activity under Robolectric, then every screen it goes on to, printed with its texts.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @get:Rule val backend = Backend()

    @Test
    fun start() {
        println("backend stand-in at ${backend.server.baseUrl()}")
        var screen: Activity = Robolectric.buildActivity(AppStartActivity::class.java).setup().get()
        while (true) {
            // A condition that holds at once just runs the main looper dry. The sleep then gives
            // background requests time to reply before the second pass delivers them.
            backend.await(3000) { true }
            Thread.sleep(500)
            backend.await { true }
            println("screen: ${screen.javaClass.name}")
            println("shows: ${Backend.texts(screen.window.decorView)}")
            if (shadowOf(screen).peekNextStartedActivity() == null) break
            screen = Backend.next(screen)
        }
    }
}
