/*
 * Checks the orders tab's sub-tabs and the detail screen that each kind of order opens. Tests seed
 * orders, quotes, hires and inspection results through Backend. They then open the orders tab or a
 * details activity, and wait for the asynchronously loaded views before asserting. The last test
 * goes through the cancelled list twice. It reads the server status back after each action (99,
 * then 0, then -1), so each step builds on the one before.
 */
package com.jalrilor.jalrilor.orders

import android.widget.GridView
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
import org.robolectric.RobolectricTestRunner

/** Sub-tabs with counts, each kind of order's details; cancel, re-publish, delete. */
@RunWith(RobolectricTestRunner::class)
class TrackOrdersTest {
    @get:Rule val backend = Backend()


    @Test
    fun subTabsCountOrdersAndOpenTheirDetails() {
        val token = backend.login()
        val product = backend.productOrder(token)
        backend.server.quote(product, 2, "150", "")
        backend.hired(token, backend.decorationOrder(token), "300")
        val host = ordersTab()
        // Reads the text at a view id inside tab i's custom view; counts and titles live under
        // different ids.
        val badge = { i: Int, id: Int -> tab(host, i).customView!!.findViewById<TextView>(id).text.toString() }
        // The quoted product order counts under tab 0 and the hired decoration order under tab 1,
        // one each.
        backend.await { badge(1, R.id.iv_tab_red1) == "1" }
        assertEquals("1", badge(0, R.id.iv_tab_red))
        // Tabs 0 and 1 have their own title ids, while tabs 2 to 5 all share tv_tab_title2.
        val titles = listOf(R.id.tv_tab_title, R.id.tv_tab_title1) + List(4) { R.id.tv_tab_title2 }
        assertEquals(listOf("待雇佣", "服务中", "待验收", "交易成功", "交易关闭", "已取消"), (0..5).map { badge(it, titles[it]) })

        val hire = backend.subTab(host, 0, 1)
        // In the hire list, the order_num view shows the quote count.
        assertEquals("1个报价", row(hire, 0).findViewById<TextView>(R.id.order_num).text)
        tapItem(hire, 0)
        val details = next(host) as ProductDetailsActivity
        backend.await { details.v<TextView>(R.id.product_wait).text == "待雇佣" }
        assertTrue(details.v<TextView>(R.id.product_price_num).text.contains("1 个报价"))
        assertEquals("推拉门衣柜", row(details.v(R.id.product_list), 0).findViewById<TextView>(R.id.type_name).text)
        // product_layout opens the order's flow history, whose first entry mentions the quote.
        tap(details.v(R.id.product_layout))
        val flow = next(details) as OrderFlowActivity
        assertTrue(Backend.texts(row(flow.v(R.id.flow_list), 0)).contains("师傅已报价"))

        // Row 0 of the in-service sub-tab is the decoration order hired for 300.
        tapItem(backend.subTab(host, 1, 1), 0)
        val hard = next(host) as HardDetailsActivity
        backend.await { hard.v<TextView>(R.id.hard_status).text == "待上门" }
        assertEquals("张建国", hard.v<TextView>(R.id.hard_master_name).text)
        // The service code is six digits of unknown value, so only its shape is checked.
        assertTrue(hard.v<TextView>(R.id.hard_service_code).text.matches(Regex("服务确认码：\\d{6}")))
        assertEquals("300.00元", hard.v<TextView>(R.id.hard_price).text)
    }

    @Test
    fun aFailedInspectionShowsItsReasonAndPhotos() {
        val token = backend.login()
        val order = backend.productOrder(token)
        backend.hired(token, order)
        // Both photo URLs point at the test server, so the grid below has exactly two images.
        backend.server.finishWork(order, backend.server.baseUrl() + "m1.png", backend.server.baseUrl() + "m2.png")
        backend.server.inspectFail(order, "柜门不平")
        val details = open<ProductDetailsActivity>("order_id" to order)
        // After the failed inspection the details show the rectifying status, and the abnormal
        // view leads to the reason.
        backend.await { details.v<TextView>(R.id.product_wait).text == "整改中" }
        tap(details.v(R.id.product_abnormal))
        val fail = next(details) as ConfirmFalseActivity
        assertEquals("柜门不平", fail.v<TextView>(R.id.confirm_content).text)
        val photos = fail.v<GridView>(R.id.confirm_false_grid)
        assertEquals(2, photos.adapter.count)
        // Tapping a photo opens it in ImageActivity.
        tapItem(photos, 0)
        assertStarted(fail, ImageActivity::class.java)
    }

    @Test
    fun cancelRepublishAndDeleteAnOrder() {
        val token = backend.login()
        val order = backend.productOrder(token)
        val host = ordersTab()
        tapItem(backend.subTab(host, 0, 1), 0)
        val details = next(host) as ProductDetailsActivity
        // Details load asynchronously, so the test waits for the cancel button's label before
        // tapping it.
        backend.await { details.v<TextView>(R.id.product_cancel).text == "取消订单" }
        tap(details.v(R.id.product_cancel))
        confirmDialog()
        backend.awaitToast("订单已取消~")
        assertTrue(details.isFinishing)
        // Cancelling sets status 99 on the server and closes the details screen.
        assertEquals(99, backend.status(order))

        // Tab 5 is the cancelled list. In its rows, order_num reads "delete" and deletes, while
        // order_cancel republishes, as the steps below show.
        var cancelled = backend.subTab(host, 5, 1)
        assertEquals("删除订单", row(cancelled, 0).findViewById<TextView>(R.id.order_num).text)
        tap(row(cancelled, 0).findViewById(R.id.order_cancel))
        confirmDialog()
        backend.awaitToast("订单已发布~")
        // Republishing moves the order out of the cancelled list and back to status 0.
        backend.await { cancelled.adapter.count == 0 }
        assertEquals(0, backend.status(order))

        // The order is cancelled again through the API, so the sub-tab must be fetched anew to
        // show it.
        backend.post("c_api/Order/cancelOrder", "access_token" to token, "order_id" to "$order")
        cancelled = backend.subTab(host, 5, 1)
        tap(row(cancelled, 0).findViewById(R.id.order_num))
        confirmDialog()
        backend.awaitToast("订单已删除~")
        // Deletion leaves status -1.
        assertEquals(-1, backend.status(order))
    }
}
