/*
 * Drives the message centre end to end under Robolectric against the Backend rule: it logs in,
 * creates a served order, opens NewesActivity and reads its unread counters, then opens the system
 * and order message lists. In each list it checks that reading an item clears the row's red mark
 * and lowers the centre's counter, and that an order message opens HardDetailsActivity for the
 * same order id. The steps must run in this order, because each expected count depends on the
 * items read before it. Last, it logs the token out and expects resuming the centre to start
 * LoginPassActivity.
 */
package com.jalrilor.jalrilor.aftersale

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.Backend.Companion.next
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The message centre, system and order messages, read marks, an order message opening its order. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    @get:Rule val backend = Backend()

    /**
     * A hidden view reads as an empty string rather than its old text, which is how the system
     * badge counts as cleared once it is hidden.
     */
    fun text(a: android.app.Activity, id: Int) = a.v<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    @Test
    fun unreadCountsListsAndReadMarks() {
        val token = backend.login()
        val order = backend.served(token)
        val centre = Robolectric.buildActivity(NewesActivity::class.java).setup()
        val n = centre.get()
        // The counters load asynchronously, so nothing is read until the order counter has been
        // filled.
        backend.await { text(n, R.id.newes_order_count).isNotEmpty() }
        assertEquals("欢迎加入微活平台", text(n, R.id.newes_system_content))
        assertEquals("1", text(n, R.id.system_count))
        // The order count is not fixed, so later checks are relative to it: with 3 unread, the
        // list must show 3 rows and the counter must drop to 2 after one is read.
        val orderUnread = text(n, R.id.newes_order_count).toInt()
        assertTrue(orderUnread >= 2)

        tap(n.v(R.id.newes_system))
        val sys = next(n) as SystemActivity
        val sysList = sys.v<ListView>(R.id.system_list)
        backend.await { sysList.adapter?.count == 1 }
        assertEquals(View.VISIBLE, row(sysList, 0).findViewById<View>(R.id.system_item_red).visibility)
        tapItem(sysList, 0)
        // Reading the message must clear both the row's red mark and, in the still-running centre,
        // the system badge.
        backend.await { row(sysList, 0).findViewById<View>(R.id.system_item_red).visibility == View.GONE }
        backend.await { text(n, R.id.system_count) == "" }

        tap(n.v(R.id.newes_order))
        val msgs = next(n) as OrderActivity
        val list = msgs.v<ListView>(R.id.system_list)
        backend.await { list.adapter?.count == orderUnread }
        assertEquals("水电改造服务：等待师傅报价", Backend.texts(row(list, orderUnread - 1)).last())
        tapItem(list, 0)
        backend.await { shadowOf(msgs).peekNextStartedActivity() != null }
        // The started intent must carry the id that backend.served returned.
        assertEquals(order, shadowOf(msgs).peekNextStartedActivity().getIntExtra("order_id", 0))
        val details = next(msgs) as HardDetailsActivity
        backend.await { details.v<TextView>(R.id.hard_status).text == "待上门" }
        backend.await { text(n, R.id.newes_order_count) == "${orderUnread - 1}" }
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.order_item_red).visibility)

        // An expired session sends the user to login.
        backend.post("c_api/User/logout", "access_token" to token)
        // Pausing and resuming reloads the centre with a token the server has just logged out.
        centre.pause().resume()
        backend.await { shadowOf(n).peekNextStartedActivity()?.component?.className == LoginPassActivity::class.java.name }
        centre.destroy()
    }
}
