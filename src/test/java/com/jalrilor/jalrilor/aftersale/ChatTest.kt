/*
 * Tests the order chat screen: history loads in pages of 10 with older messages pulled in by a
 * pull-down, live messages arrive over the socket, and text and pictures are sent from the album
 * and the camera. ChatActivity starts ClintService, which the test builds itself from the started
 * intent and whose client socket it waits on. The helpers start, v, tap, pick and picture come
 * from the shared fixture, and each step awaits the list's size before reading its last entry.
 */
package com.jalrilor.jalrilor.aftersale

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.MyRecyclerViewAdapter
import com.jalrilor.jalrilor.Bean.ServiceResultBean
import com.jalrilor.jalrilor.mian.ChatActivity
import com.jalrilor.jalrilor.service.ClintService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** Chat with the master about an order, over the socket and c_api/Chat. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule val backend = Backend()

    /**
     * Reads the adapter's backing list, so assertions see the messages in the order the screen
     * holds them.
     */
    @Suppress("UNCHECKED_CAST")
    fun lines(c: ChatActivity) = (c.v<RecyclerView>(R.id.chat_list).adapter as MyRecyclerViewAdapter<ServiceResultBean.Body>).list

    /** The user's pull-down on the list (already scrolled to its top). */
    fun pullDown(v: SmartRefreshLayout) {
        shadowOf(Looper.getMainLooper()).idle()
        // A touch down at y 0, then move and up at y 400, is a 400-pixel drag that starts the
        // refresh.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f).forEach { (a, y) ->
            v.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), a, 10f, y, 0))
        }
    }

    /**
     * Opens the picture dialog and taps the option with the given id.
     */
    fun photo(c: Activity, item: Int) {
        tap(c.v(R.id.chat_img))
        tap(ShadowDialog.getLatestDialog().findViewById(item))
    }

    @Test
    fun historyPagesLiveMessagesTextAndPictures() {
        val token = backend.login()
        val order = backend.served(token)
        (1..12).forEach { backend.server.sendChat(order, "第${it}条") }
        val c = start(ChatActivity::class.java, "access_token" to token, "id" to order)
        // Robolectric does not run started services, so ClintService is built from the intent the
        // activity started.
        val service = Robolectric.buildService(ClintService::class.java, shadowOf(c).nextStartedService).create().startCommand(0, 1)
        val socket = service.get()
        // The first page holds the 10 newest of the 12, newest last.
        backend.await { lines(c).size == 10 }
        assertEquals("第12条", lines(c).last().content)
        c.v<RecyclerView>(R.id.chat_list).scrollToPosition(0)
        pullDown(c.v(R.id.chat_smart))
        // The pull-down loads the remaining 2 older messages ahead of the rest, so the list starts
        // at the first message.
        backend.await { lines(c).size == 12 }
        assertEquals(listOf("第1条", "第2条", "第3条"), lines(c).take(3).map { it.content })
        // Messages from sendChat come back with user_type 2; the user's own message below has 1.
        assertEquals(2, lines(c)[0].user_type)

        backend.await { socket.client!!.isOpen }
        Thread.sleep(300)
        backend.server.sendChat(order, "明天上午九点到")
        // The pushed message arrives over the socket and is appended as the 13th.
        backend.await { lines(c).size == 13 }
        assertEquals("明天上午九点到", lines(c).last().content)

        val send = c.v<Button>(R.id.chat_bt)
        c.v<EditText>(R.id.chat_edit).setText("好")
        // Clearing the field makes the send button unclickable again.
        c.v<EditText>(R.id.chat_edit).setText("")
        assertFalse(send.isClickable)
        c.v<EditText>(R.id.chat_edit).setText("好的，我在家")
        assertTrue(send.isClickable)
        tap(send)
        backend.await { lines(c).size == 14 }
        assertEquals(1 to "好的，我在家", lines(c).last().let { it.user_type to it.content })
        // After sending, the field is cleared.
        assertEquals("", c.v<EditText>(R.id.chat_edit).text.toString())

        // Permissions are granted up front, so the album and camera open without prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        photo(c, R.id.tv_select_photo)
        pick(c)
        backend.await { lines(c).size == 15 }
        val img = lines(c).last()
        assertEquals("img", img.content_type)
        // One picture is stored as two comma-separated /files/u<n>.png paths.
        assertTrue(img.content.matches(Regex("/files/u\\d+\\.png,/files/u\\d+\\.png")))

        // The camera is opened only with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The camera permission granted on the app's request opens the camera alone.
        c.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(c).nextStartedActivityForResult.intent.action)
        // Only one camera intent was started.
        assertNull(shadowOf(c).nextStartedActivityForResult)
        photo(c, R.id.tv_take_photo)
        val camera = shadowOf(c).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)
        // The result carries no data, so the photo is supplied as whpt.jpg in external storage
        // before it is delivered.
        File(picture()).copyTo(File(Environment.getExternalStorageDirectory(), "whpt.jpg"), true)
        shadowOf(c).receiveResult(camera.intent, Activity.RESULT_OK, null)
        backend.await { lines(c).size == 16 }
        assertEquals("img", lines(c).last().content_type)

        val history = backend.post("c_api/Chat/ChatList", "access_token" to token, "order_id" to "$order", "page" to "2")
        // The screen now shows 16 messages, so the server's page 2, with 10 per page, holds the
        // remaining 6.
        assertEquals(6, history.getJSONObject("body").getJSONArray("list").length())
        c.finish()
        service.destroy()
    }
}
