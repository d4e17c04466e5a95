/*
 * Drives the refund screens end to end against the Backend rule. A refund is applied for on
 * ApplyRefundActivity, read back through RefundListActivity and RefundDetailsActivity, and then
 * settled either from the screens (cancel, arbitration) or directly on backend.server (agree,
 * refuse). The apply and details helpers hold the shared steps, and each test first logs in and
 * gets a served order so there is something to refund. The server's refund id for the order shows
 * whether an application reached it, with 0 meaning none.
 */
package com.jalrilor.jalrilor.aftersale

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Refunds: apply, track, cancel, and arbitration after the master refuses. */
@RunWith(RobolectricTestRunner::class)
class RefundTest {
    @get:Rule val backend = Backend()

    /**
     * Fills the form and taps submit, but does not wait for any answer, so callers wait for the
     * dialog, a toast or the server themselves. The order header is awaited first because the form
     * can only be filled once the order has loaded. With full true the amount field is left alone,
     * so amount only matters for partial refunds; balance picks the second payout radio button.
     */
    fun apply(order: Int, full: Boolean, amount: String = "", balance: Boolean = false): ApplyRefundActivity {
        val a = start(ApplyRefundActivity::class.java, "order_id" to order)
        backend.await { a.v<TextView>(R.id.apply_order).text.startsWith("订单号：2") }
        if (full) tap(a.v<RadioButton>(R.id.appay_rb2)) else a.v<EditText>(R.id.apply_pay).setText(amount)
        if (balance) tap(a.v<RadioButton>(R.id.authen_rb2))
        a.v<EditText>(R.id.apply_content).setText("师傅没按时上门")
        tap(a.v(R.id.apply_button))
        return a
    }

    /**
     * Opens the refund list, waits until it holds exactly count rows and opens the first one;
     * count must match the server's rows for the wait to be satisfied.
     */
    fun details(count: Int = 1): RefundDetailsActivity {
        val list = start(RefundListActivity::class.java)
        backend.await { list.v<ListView>(R.id.refund_list).adapter?.count == count }
        tapItem(list.v(R.id.refund_list), 0)
        return next(list) as RefundDetailsActivity
    }

    @Test
    fun partialRefundIsTrackedCancelledAndPaidToTheBalance() {
        val token = backend.login()
        val order = backend.served(token)
        val a = apply(order, false, "50", true)
        // Submitting only raises a confirm dialog; the application is made by the dialog's button,
        // after which the form finishes.
        backend.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.apply_dialog_button))
        assertTrue(a.isFinishing)

        val list = start(RefundListActivity::class.java)
        backend.await { list.v<ListView>(R.id.refund_list).adapter?.count == 1 }
        val r = row(list.v(R.id.refund_list), 0)
        assertEquals("待处理", r.findViewById<TextView>(R.id.order_status).text)
        assertEquals("申请金额：50.00元(部分退款)", r.findViewById<TextView>(R.id.order_title).text)
        tapItem(list.v(R.id.refund_list), 0)
        val d = next(list) as RefundDetailsActivity
        backend.await { d.v<TextView>(R.id.refund_kind).text == "部分退款" }
        assertEquals("50.00", d.v<TextView>(R.id.refund_money).text)
        assertEquals("钱包余额", d.v<TextView>(R.id.refund_wallet).text)
        tap(d.v<TextView>(R.id.refund_button).also { assertEquals("取消申请", it.text) })
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_right))
        backend.awaitToast("您已取消退款~")
        assertTrue(d.isFinishing)
        // After the cancel the server reports no refund id for the order, so the same order can be
        // applied for again below.
        assertEquals(0, backend.server.refundIdOf(order))

        apply(order, false, "80", true)
        backend.await { backend.server.refundIdOf(order) != 0 }
        // The refund is agreed on the server, not through a screen; the list then holds two rows,
        // the cancelled application and this one, and its first row is expected to be the agreed
        // refund.
        backend.server.agreeRefund(backend.server.refundIdOf(order), "同意")
        val done = details(2)
        backend.await { done.v<TextView>(R.id.refund_status).text == "退款成功" }
        assertEquals(View.GONE, done.v<View>(R.id.refund_button).visibility)
        // Only the agreed 80 reaches the wallet; the cancelled 50 adds nothing, so the balance
        // reads 80.00 rather than 130.00.
        assertEquals("80.00", backend.post("c_api/User/index", "access_token" to token).getJSONObject("body").getString("balance"))
    }

    @Test
    fun partialRefundNeedsAPositiveAmount() {
        val order = backend.served(backend.login())
        // An empty field, zero and a lone dot are each rejected with the same toast before
        // anything is sent.
        for (amount in listOf("", "0", ".")) {
            apply(order, false, amount)
            assertEquals("请输入正确退款金额~", ShadowToast.getTextOfLatestToast())
        }
        val a = start(ApplyRefundActivity::class.java, "order_id" to order)
        tap(a.v<RadioButton>(R.id.appay_rb2))
        // Switching from the second amount option back to the first shows a notice toast instead
        // of submitting.
        tap(a.v<RadioButton>(R.id.appay_rb1))
        assertEquals("下次下单可用，暂不支持提现~", ShadowToast.getTextOfLatestToast())
        // None of the rejected attempts above created a refund for the order.
        assertEquals(0, backend.server.refundIdOf(order))
    }

    @Test
    fun refusedFullRefundGoesToArbitration() {
        val order = backend.served(backend.login())
        val a = apply(order, true)
        // With a full refund the amount comes from the order and is shown by the screen, not
        // typed.
        assertEquals("300.00元", a.v<TextView>(R.id.apply_money).text)
        backend.await { backend.server.refundIdOf(order) != 0 }
        // The refusal remark given here is what the details screen is expected to show as its
        // remark.
        backend.server.refuseRefund(backend.server.refundIdOf(order), "已上门服务")
        val d = details()
        backend.await { d.v<TextView>(R.id.refund_status).text == "师傅拒绝退款" }
        assertEquals("全额退款", d.v<TextView>(R.id.refund_kind).text)
        assertEquals("原路退回", d.v<TextView>(R.id.refund_wallet).text)
        assertEquals("已上门服务", d.v<TextView>(R.id.refund_remark).text)
        tap(d.v(R.id.refund_button))
        val arb = next(d) as ArbitrationActivity
        // send taps submit and returns the latest toast, so each assertion checks the message for
        // the first field that is still invalid; the fields are filled in the order they are
        // checked: name, an 11-digit phone, the description, then at least one picture.
        val send = { tap(arb.v(R.id.arbitration_button)); ShadowToast.getTextOfLatestToast() }
        assertEquals("请输入联系人姓名~", send())
        arb.v<EditText>(R.id.arbitration_name).setText("王五")
        arb.v<EditText>(R.id.arbitration_phone).setText("1390000")
        assertEquals("请输入11位手机号码~", send())
        arb.v<EditText>(R.id.arbitration_phone).setText("13900000002")
        assertEquals("请填写发生的问题~", send())
        arb.v<EditText>(R.id.arbitration_edit).setText("师傅没有施工")
        assertEquals("请上传至少一张凭据~", send())
        addPicture(arb, arb.v(R.id.arbitration_recycler))
        send()
        backend.awaitToast("已提交申请，请等待处理结果~")
        // Submitting closes both the arbitration screen and the details screen behind it.
        assertTrue(arb.isFinishing && d.isFinishing)
        val again = details()
        backend.await { again.v<TextView>(R.id.refund_status).text == "平台仲裁中" }
        // Once the refund is under arbitration the action button is hidden, so no further cancel
        // or appeal is offered.
        assertEquals(android.view.View.GONE, again.v<TextView>(R.id.refund_button).visibility)
    }
}
