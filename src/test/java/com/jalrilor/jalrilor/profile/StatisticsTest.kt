/*
 * Checks that the statistics screen fills its nine counters: orders, quotes and payments for each
 * of day, week and month. The test first creates one decoration order and one quote, with no
 * payment.
 */
package com.jalrilor.jalrilor.profile

import android.widget.TextView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.MeStatisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    @get:Rule val backend = Backend()

    @Test fun statisticsShowTheCounters() {
        val token = backend.login("13800000034")
        // Created directly through the API; the order_id from the body is what server.quote needs.
        val order = backend.post("c_api/Order/createDecorationOrder", "access_token" to token, "ServiceId" to "11",
            "Address" to "文三路1号", "DemandContent" to "水电改造").getJSONObject("body").getInt("order_id")
        backend.server.quote(order, 1, "300", "")
        val a = Robolectric.buildActivity(MeStatisticsActivity::class.java).setup().get()
        val ids = listOf(R.id.day_orderCount, R.id.day_quoteCount, R.id.day_payCount, R.id.week_orderCount, R.id.week_quoteCount,
            R.id.week_payCount, R.id.month_orderCount, R.id.month_quoteCount, R.id.month_payCount)
        // The test waits for month_payCount, the last of the counters, to be non-empty before all
        // nine are read.
        backend.await { a.findViewById<TextView>(R.id.month_payCount).text.isNotEmpty() }
        // Each period holds one order and one quote, and payments read 0.0 since nothing was paid.
        assertEquals(listOf("1", "1", "0.0", "1", "1", "0.0", "1", "1", "0.0"), ids.map { a.findViewById<TextView>(it).text.toString() })
    }
}
