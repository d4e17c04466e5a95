/*
 * Covers the order steps after hiring: adding a fee and paying it, accepting finished work, and
 * evaluating the master. Orders are created and moved forward on the server through the Fixture
 * helpers and backend.server before any screen opens, so each screen loads a state that already
 * exists. Screens are tapped with the Fixture tap, which idles past the double-tap guard, and
 * followed with next. Toasts are read straight after the tap wherever the check runs at once.
 */
package com.jalrilor.jalrilor.orders

import android.widget.EditText
import android.widget.GridView
import android.widget.RadioButton
import android.widget.RatingBar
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Add a fee and pay it, accept finished work, evaluate. */
@RunWith(RobolectricTestRunner::class)
class AcceptTest {
    @get:Rule val backend = Backend()


    @Test
    fun addAFeeAndPayItFromTheWallet() {
        val token = backend.login()
        val order = backend.decorationOrder(token)
        // hired puts exactly the 300 quote into the wallet and pays it, which leaves too little
        // for the 50 fee below until 100 is added.
        backend.hired(token, order, "300")
        val host = ordersTab()
        // Sub-tab 1 lists this one order, and its action button offers the add-fee step.
        val row = row(backend.subTab(host, 1, 1), 0)
        assertEquals("增加费用", row.findViewById<TextView>(R.id.order_num).text)
        tap(row.findViewById(R.id.order_num))
        val add = next(host) as AddPriceActivity
        // An empty amount, 0 and a lone decimal point are each refused with the same toast.
        for (amount in listOf("", "0", ".")) {
            add.v<EditText>(R.id.addprice_pay).setText(amount)
            tap(add.v(R.id.addprice_button))
            assertEquals("请输入正确加价金额~", ShadowToast.getTextOfLatestToast())
        }
        add.v<EditText>(R.id.addprice_pay).setText("50")
        add.v<EditText>(R.id.addprice_edit).setText("加装插座")
        // Taps submit, waits for the pay screen and picks the first payment method; it runs again
        // after the first payment attempt fails.
        fun submit(): PayActivity {
            tap(add.v(R.id.addprice_button))
            backend.await { shadowOf(add).peekNextStartedActivity() != null }
            return (next(add) as PayActivity).also { tapItem(it.v(R.id.pay_list), 0) }
        }
        var pay = submit()
        // The fee is shown with two decimals: 50 becomes ￥50.00.
        assertEquals("￥50.00", pay.v<TextView>(R.id.detail_collection).text)
        tap(pay.v(R.id.detail_hire))
        assertEquals("余额不足,请充值~", ShadowToast.getTextOfLatestToast())

        backend.server.addBalance(PHONE, "100")
        pay = submit()
        tap(pay.v(R.id.detail_hire))
        confirmDialog()
        // This is the password that wallet set during hired.
        enterPassword("123456")
        backend.await { shadowOf(pay).peekNextStartedActivity() != null }
        // A started PayConfirmActivity marks the payment as done.
        assertStarted(pay, PayConfirmActivity::class.java)

        val details = open<HardDetailsActivity>("order_id" to order)
        // hard_raise turns visible (0) only once the details have loaded with a fee on the order.
        backend.await { details.v<TextView>(R.id.hard_raise).visibility == 0 }
        tap(details.v(R.id.hard_raise))
        val record = next(details) as PriceRecordActivity
        // The record totals quote and fee: 300 plus 50 gives ￥350.00.
        assertEquals("￥350.00", record.v<TextView>(R.id.add_all).text)
        assertEquals(listOf("加价", "加价：￥50.00"), Backend.texts(row(record.v(R.id.add_list), 0)).take(2))
    }

    @Test
    fun finishedDecorationWorkOffersAcceptanceAndRefund() {
        val token = backend.login()
        val order = backend.decorationOrder(token)
        backend.hired(token, order, "300")
        backend.server.startWork(order)
        // Work is started and finished on the server with one photo, so the details offer
        // acceptance.
        backend.server.finishWork(order, backend.server.baseUrl() + "m1.png")
        val details = open<HardDetailsActivity>("order_id" to order)
        backend.await { details.v<TextView>(R.id.hard_add).text == "确认验收" }
        assertEquals("增加费用", details.v<TextView>(R.id.hard_cancel).text)
        // Refund asks for confirmation before it starts ApplyRefundActivity.
        tap(details.v(R.id.hard_tk))
        confirmDialog()
        assertStarted(details, ApplyRefundActivity::class.java)
        tap(details.v(R.id.hard_add))
        assertStarted(details, ConfirmSeeActivity::class.java)
    }

    @Test
    fun acceptTheWorkThenEvaluateTheMaster() {
        val token = backend.login()
        val order = backend.productOrder(token)
        backend.hired(token, order)
        backend.server.startWork(order)
        backend.server.finishWork(order, backend.server.baseUrl() + "m1.png", backend.server.baseUrl() + "m2.png")
        val host = ordersTab()
        // Waits for tab 2's badge to count the one finished order.
        backend.await { tab(host, 2).customView!!.findViewById<TextView>(R.id.iv_tab_red2).text == "1" }
        val row = row(backend.subTab(host, 2, 1), 0)
        assertEquals("确认验收", row.findViewById<TextView>(R.id.order_num).text)
        tap(row.findViewById(R.id.order_num))
        val see = next(host) as ConfirmSeeActivity
        val photos = see.v<GridView>(R.id.confirm_grid1)
        // Two finish photos were posted, so the grid is awaited until it holds two.
        backend.await { photos.adapter?.count == 2 }
        tap(row(photos, 0).findViewById(R.id.confirm_image))
        assertStarted(see, ImageActivity::class.java)
        tap(see.v(R.id.confirm_button))
        backend.await { shadowOf(see).peekNextStartedActivity() != null }
        val ok = next(see) as ConfirmTrueActivity
        // Confirming sets the order's status on the server to 5.
        assertEquals(5, backend.status(order))
        tap(ok.v(R.id.confirm_evaluate))
        // Choosing to evaluate closes the confirmation screen.
        assertTrue(ok.isFinishing)

        val ev = next(ok) as EvaluateActivity
        val tags = ev.v<GridView>(R.id.evaluate_grid)
        backend.await { tags.adapter?.count == 6 }
        // Each submit fails on the next missing part, in order: the result, the three ratings,
        // then the tags.
        tap(ev.v(R.id.evaluate_button))
        assertEquals("请选择评论结果~", ShadowToast.getTextOfLatestToast())
        ev.v<RadioButton>(R.id.evaluate_rb1).performClick()
        tap(ev.v(R.id.evaluate_button))
        assertEquals("请选择服务质量值~", ShadowToast.getTextOfLatestToast())
        listOf(R.id.assess_rating, R.id.assess_rating1, R.id.assess_rating2).forEach { ev.v<RatingBar>(it).rating = 5f }
        tap(ev.v(R.id.evaluate_button))
        assertEquals("请选择师傅印象~", ShadowToast.getTextOfLatestToast())
        (0..3).forEach { tapItem(tags, it) }
        assertEquals("最多选择三个标签~", ShadowToast.getTextOfLatestToast())
        ev.v<EditText>(R.id.evaluate_edit).setText("装得很好")
        tap(ev.v(R.id.evaluate_button))
        // Submission waits on the server, so the toast is awaited rather than read at once.
        backend.awaitToast("评论成功~")
        assertTrue(ev.isFinishing)

        val details = open<ProductDetailsActivity>("order_id" to order)
        backend.await { details.v<TextView>(R.id.product_wait).text == "交易成功" }
        // Visibility 0 is View.VISIBLE, so the comment block shows.
        assertEquals(0, details.v<android.view.View>(R.id.product_comment1).visibility)
        assertEquals("好评", details.v<TextView>(R.id.product_comment_kind).text)
        // The quality field shows the rating of 5 set above.
        assertEquals("5", details.v<TextView>(R.id.product_quality).text)
    }
}
