/*
 * Covers the customer-service and settings screens: FAQ category to question list to an
 * information page, the online-service dialog, the About link and a feedback submission with one
 * picture. Started screens are found either with Backend.next or, when only the intent is checked,
 * with opened. The picture flow is answered by hand: the picker intent is captured and its result
 * is delivered with receiveResult.
 */
package com.jalrilor.jalrilor.account

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RadioButton
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.ServiceActivity
import com.jalrilor.jalrilor.mian.SettingActivity
import com.jalrilor.jalrilor.mian.ShowInformationActivity
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ServiceSettingsTest {
    @get:Rule val backend = Backend()

    /**
     * Waits for the activity to queue a start and returns that intent without removing it.
     */
    private fun opened(from: Activity): Intent {
        backend.await { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).peekNextStartedActivity()
    }

    @Test
    fun job35_customerServiceAndFaq() {
        backend.login()
        val service = Robolectric.buildActivity(ServiceActivity::class.java).setup().get()
        val grid = service.findViewById<AdapterView<*>>(R.id.problem_grid)
        // Categories load asynchronously from the server.
        backend.await { grid.adapter != null && grid.adapter.count > 0 }
        // The first category's title is kept to check that the question screen shows it.
        val name = grid.adapter.getView(0, null, grid).findViewById<android.widget.TextView>(R.id.proble_title).text
        grid.performItemClick(null, 0, 0)
        val problem = Backend.next(service)
        // Backend.texts collects the texts under the decor view, which must include the chosen
        // category's title.
        assertTrue(Backend.texts(problem.window.decorView).contains(name.toString()))
        val list = problem.findViewById<ListView>(R.id.problem_list)
        backend.await { list.adapter != null && list.adapter.count > 0 }
        list.performItemClick(list.row(0), 0, 0)
        val page = opened(problem)
        assertEquals(ShowInformationActivity::class.java.name, page.component!!.className)
        // Question pages link to the fake server's base URL.
        assertTrue(page.getStringExtra("link")!!.startsWith(backend.server.baseUrl()))
        service.tap(R.id.service_ing)
        // Online service shows an alert dialog whose message mentions online customer service.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("在线客服"))
    }

    @Test
    fun job36_aboutAndFeedbackFromSettings() {
        backend.login()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.tap(R.id.set_about)
        val about = Backend.next(settings)
        about.tap(R.id.about_link)
        assertTrue(opened(about).getStringExtra("link")!!.contains("protocol"))

        settings.tap(R.id.set_feedback)
        val feedback = Backend.next(settings)
        // The second feedback type is chosen before typing the message.
        feedback.findViewById<RadioButton>(R.id.feed_rb2).performClick()
        feedback.type(R.id.feed_message, "希望增加夜间模式")
        val pics = feedback.findViewById<RecyclerView>(R.id.recyclerView1)
        // A RecyclerView has no item views until measured and laid out, so the first child can
        // only be clicked after this.
        pics.measure(0, 0); pics.layout(0, 0, 800, 400)
        pics.getChildAt(0).performClick()
        // Row 1 of the select dialog is the choice that starts the picker for a result.
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.select_dialog_list).let { it.performItemClick(it.row(1), 1, 1) }
        val picker = shadowOf(feedback).peekNextStartedActivityForResult().intent
        val png = File(feedback.cacheDir, "shot.png")
        // The bytes decoded from this literal are written to the cache file handed back as the
        // picked image.
        png.writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
        val items = arrayListOf(ImageItem().apply { path = png.path })
        // The result uses ImagePicker's own result code and items extra, as the screen expects
        // from the picker.
        shadowOf(feedback).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS, Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items))
        feedback.tap(R.id.feed_button)
        backend.awaitToast("提交成功，我们会正确对待您的问题给您答复~")
        assertTrue(feedback.isFinishing)
    }
}
