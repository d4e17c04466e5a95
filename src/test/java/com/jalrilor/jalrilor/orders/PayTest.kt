/*
 * Drives the customer's payment flows end to end through Robolectric against the Backend rule.
 * Backend logs in, seeds orders, quotes and wallets, and answers the app's HTTP calls. Each test
 * first builds its state through backend helpers, then walks the screens with tap, tapItem, next
 * and open. It then reads the order status or wallet balance back from the server, to show that
 * the screen's action reached it. Payment outcomes from the outside SDKs are steered in two ways:
 * PayTask.setPaidForTest for Alipay, and a hand-built PayResp intent for WeChat.
 */
package com.jalrilor.jalrilor.orders

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.Backend.Companion.next
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.*
import com.jalrilor.jalrilor.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Quotes, hire, pay into escrow, and vouchers. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    @get:Rule val backend = Backend()


    /**
     * Creates a product order for the token and has the server quote 200 on it. The pair is the
     * order id and whatever quote returns, which the tests pass on as quote_id.
     */
    fun Backend.quoted(token: String): Pair<Int, Int> = productOrder(token).let { it to server.quote(it, 1, "200", "可按时上门") }

    @Test
    fun hireFromTheQuotesAndPayWithTheWalletAndACoupon() {
        val token = backend.login()
        val (order, _) = backend.quoted(token)
        // A second, higher quote, so the offer list must show two rows; the 200 quote from quoted
        // is the one read in row 0.
        backend.server.quote(order, 2, "260", "")
        // Gives the wallet 500, which later pays 200 minus the 10.00 voucher and leaves 310.00.
        backend.wallet(token, "500")
        val host = ordersTab()
        tap(row(backend.subTab(host, 0, 1), 0).findViewById(R.id.order_num))
        val offers = next(host) as OfferListActivity
        // Dismisses the dialog that opening the offer list raises, before the quotes are read.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.apply_dialog_button))
        val quotes = offers.v<ListView>(R.id.offer_list)
        backend.await { quotes.adapter?.count == 2 }
        assertEquals("张建国", row(quotes, 0).findViewById<TextView>(R.id.offer_item_name).text)
        tap(row(quotes, 0).findViewById(R.id.offer_item_button))
        // The hire dialog fills asynchronously, so the test waits until its text view exists
        // instead of taking the latest dialog at once.
        backend.await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialog_offer_t) != null }
        val promise = ShadowDialog.getLatestDialog()
        assertEquals("您确认雇佣张建国为您服务吗？", promise.findViewById<TextView>(R.id.dialog_offer_t).text)
        assertEquals(3, promise.findViewById<ListView>(R.id.dialog_offer_l).adapter.count)
        tap(promise.findViewById(R.id.dialog_offer_r))

        val pay = next(offers) as TrusteeshipActivity
        val total = pay.v<Button>(R.id.trusteeship_collection)
        backend.await { total.text == "￥200.00" }
        assertEquals("1张优惠券", pay.v<TextView>(R.id.trusteeship_coupon).text)
        tap(pay.v(R.id.trusteeship_coupon_rl))
        val vouchers = next(pay) as VoucherActivity
        assertEquals("10.00", row(vouchers.v(R.id.voucher_list), 0).findViewById<TextView>(R.id.voucher_money).text)
        tapItem(vouchers.v(R.id.voucher_list), 0)
        assertTrue(vouchers.isFinishing)
        // 200 minus the 10.00 voucher gives 190; the total is now written as a plain number, not
        // in the ￥ format awaited above.
        assertEquals("190.0", total.text)
        tap(pay.v(R.id.trusteeship_hire))
        // Hiring before a payment method is picked is refused with a toast.
        assertEquals("请选择支付方式~", ShadowToast.getTextOfLatestToast())
        // Row 0 is the wallet: it leads to the confirm and password dialogs, as the next test also
        // shows.
        tapItem(pay.v(R.id.trusteeship_list), 0)
        tap(pay.v(R.id.trusteeship_hire))
        confirmDialog()
        // After backend.wallet, 123456 is accepted as the wallet password; the next test shows
        // that other values are refused.
        enterPassword("123456")
        // Payment completes asynchronously, so the test waits for the confirmation screen to be
        // started before taking it.
        backend.await { shadowOf(pay).peekNextStartedActivity() != null }
        val done = next(pay) as PayConfirmActivity
        assertEquals("您成功支付了订单费用", done.v<TextView>(R.id.payconfirm_price).text)
        tap(done.v(R.id.payconfirm_know))
        assertTrue(done.isFinishing)
        // Status 1 is the paid state on the server, and 310.00 is 500 minus 190.
        assertEquals(1, backend.status(order))
        assertEquals("310.00", backend.post("c_api/User/index", "access_token" to token).getJSONObject("body").getString("balance"))
    }

    @Test
    fun theWalletNeedsItsPasswordAndEnoughMoney() {
        val token = backend.login()
        val (order, quote) = backend.quoted(token)
        // Opened directly with both ids instead of through the orders tab; three payment rows must
        // load before row 0 can be tapped.
        var pay = open<TrusteeshipActivity>("order_id" to order, "quote_id" to quote)
        backend.await { pay.v<ListView>(R.id.trusteeship_list).adapter?.count == 3 }
        tapItem(pay.v(R.id.trusteeship_list), 0)
        tap(pay.v(R.id.trusteeship_hire))
        // Before backend.wallet runs, the account has no wallet password, so choosing the wallet
        // stops here with a toast.
        assertEquals("请先设置您的钱包密码~", ShadowToast.getTextOfLatestToast())

        // A wallet with a zero balance, so even the right password cannot cover the 200 quote.
        backend.wallet(token, "0")
        pay = open("order_id" to order, "quote_id" to quote)
        backend.await { pay.v<ListView>(R.id.trusteeship_list).adapter?.count == 3 }
        tapItem(pay.v(R.id.trusteeship_list), 0)
        tap(pay.v(R.id.trusteeship_hire))
        confirmDialog()
        // Five digits are refused on the device with a toast, before anything is checked against
        // the server.
        enterPassword("12345")
        assertEquals("请输入正确的钱包密码~", ShadowToast.getTextOfLatestToast())
        // enterPassword returns the dialog whose hint the server's answers fill in: 654321 is
        // wrong, then 123456 passes but fails the balance check.
        val hint = enterPassword("654321").findViewById<TextView>(R.id.password_hint)
        backend.await { hint.text == "支付密码错误" }
        enterPassword("123456")
        backend.await { hint.text == "余额不足" }
        // Neither failure changed the order, which stays at status 0.
        assertEquals(0, backend.status(order))
    }

    @Test
    fun alipayIsUnpaidUnlessTheTestSaysPaid() {
        val token = backend.login()
        val (order, quote) = backend.quoted(token)
        // Each call opens a fresh pay screen, chooses row 1 (Alipay) and taps hire.
        fun alipay(): TrusteeshipActivity = open<TrusteeshipActivity>("order_id" to order, "quote_id" to quote).also {
            backend.await { it.v<ListView>(R.id.trusteeship_list).adapter?.count == 3 }
            tapItem(it.v(R.id.trusteeship_list), 1)
            tap(it.v(R.id.trusteeship_hire))
        }
        alipay()
        // With the default test flag the Alipay step reports failure, and the order stays unpaid.
        backend.awaitToast("支付失败")
        assertEquals(0, backend.status(order))
        // The flag is global, so the finally block restores it even if the wait fails, keeping
        // later tests on the failing default.
        PayTask.setPaidForTest(true)
        try {
            val pay = alipay()
            backend.await { shadowOf(pay).peekNextStartedActivity() != null }
            assertStarted(pay, PayConfirmActivity::class.java)
        } finally {
            PayTask.setPaidForTest(false)
        }
        // The server side confirms the payment before the status is read; only then is the order
        // checked for status 1.
        assertTrue(backend.server.confirmPayment(null))
        assertEquals(1, backend.status(order))
    }

    @Test
    fun weChatAnswersThroughWXPayEntryActivity() {
        // Builds a WeChat pay-result intent for WXPayEntryActivity, with the given errCode carried
        // in the PayResp bundle, and runs the activity through setup.
        fun answer(code: Int): WXPayEntryActivity {
            val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            val extras = Bundle().apply { PayResp().also { it.errCode = code }.toBundle(this) }
            val intent = Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity::class.java).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
            return Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
        }
        // A non-zero errCode is shown as a failure toast, and the activity finishes.
        val failed = answer(-2)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertTrue(failed.isFinishing)
        // errCode 0 counts as success and starts the confirmation screen.
        val paid = answer(0)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertStarted(paid, PayConfirmActivity::class.java)
    }

    @Test
    fun vouchersListAndTheirRules() {
        backend.login()
        // Opened with key 1 as the only extra; the logged-in account holds one voucher, the 10.00
        // one used in the first test.
        val vouchers = open<VoucherActivity>("key" to 1)
        val list = vouchers.v<ListView>(R.id.voucher_list)
        backend.await { list.adapter?.count == 1 }
        assertEquals(listOf("￥", "10.00", "新人现金券"), Backend.texts(row(list, 0)).take(3))
        // The right action button shows the usage rules in a dialog, and use_error closes that
        // dialog.
        tap(vouchers.action_right)
        val rules = ShadowDialog.getLatestDialog()
        assertTrue(Backend.texts(rules.window!!.decorView).contains("使用规则"))
        tap(rules.findViewById(R.id.use_error))
        assertFalse(rules.isShowing)
    }
}
