/*
 * Inflates every file in src/main/res/layout inside a started SettingActivity, so its theme
 * applies, and collects the names that throw.
 */
package com.jalrilor.jalrilor

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jalrilor.jalrilor.mian.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout of the app (screens, rows, dialogs, pop-ups) inflates with the app's theme. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflates() {
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The path is relative to the working directory. A name with no resource id gets 0, and
        // inflating 0 fails, so the name is listed.
        val failed = File("src/main/res/layout").list()!!.sorted().map { it.removeSuffix(".xml") }.filter { name ->
            val id = screen.resources.getIdentifier(name, "layout", screen.packageName)
            runCatching { LayoutInflater.from(screen).inflate(id, FrameLayout(screen), true) }.isFailure
        }
        assertEquals(emptyList<String>(), failed)
    }
}
