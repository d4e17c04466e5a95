/*
 * Exercises the wallet: setting and resetting its password with an SMS code, recharging through
 * Alipay, and the bill list with its filter screen. Every tap goes through tap(), which waits out
 * the click guard and can check the resulting toast. SMS codes are read from the test server with
 * lastSms. The recharge appears in the balance and bills after the server side confirms the Alipay
 * payment, and the later bill steps depend on that 200.00 record.
 */
package com.jalrilor.jalrilor.profile

import android.app.Activity
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.CountActivity
import com.jalrilor.jalrilor.mian.CountDetailActivity
import com.jalrilor.jalrilor.mian.CountScreenActivity
import com.jalrilor.jalrilor.mian.ForgetWalletActivity
import com.jalrilor.jalrilor.mian.PassWalletActivity
import com.jalrilor.jalrilor.mian.RechargeActivity
import com.jalrilor.jalrilor.mian.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule val backend = Backend()
    /**
     * All three tests log in with this number, and the password screens show it prefilled.
     */
    private val phone = "13800000030"

    /**
     * Waits past the click guard and clicks. When a toast is given, it must already be the latest
     * right after the click, so only synchronous toasts can be checked this way.
     */
    private fun tap(v: View, toast: String? = null) {
        later(); v.performClick()
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }
    /**
     * Clicks a row through the adapter view's item handling, building the row view from the
     * adapter at that position.
     */
    private fun item(list: AdapterView<*>, pos: Int) = list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
    private fun edit(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    /**
     * Joins every text in the bill list, so one contains check can look across all rows.
     */
    private fun bills(a: Activity) = Backend.texts(a.findViewById(R.id.count_list)).joinToString("|")
    /**
     * Resets toasts first so the wait has no earlier toast to match, then waits for the send
     * confirmation.
     */
    private fun sendCode(button: View) { ShadowToast.reset(); tap(button); backend.awaitToast("验证码发送成功~") }

    @Test fun walletPasswordRechargeAndBills() {
        val token = backend.login(phone)
        val pass = Robolectric.buildActivity(PassWalletActivity::class.java,
            android.content.Intent().putExtra("balance", "0.00")).setup().get()
        assertEquals(phone, pass.findViewById<EditText>(R.id.pass_wallet_phone).text.toString())
        sendCode(pass.findViewById(R.id.pass_wallet_code))
        // The code the test server sent to this phone.
        edit(pass, R.id.pass_wallet_id, backend.server.lastSms(phone))
        edit(pass, R.id.pass_wallet_pass, "123456")
        tap(pass.findViewById(R.id.pass_wallet_button))
        backend.awaitToast("密码设置成功~")
        val wallet = Backend.next(pass) as WalletActivity
        assertEquals("0.00", wallet.findViewById<TextView>(R.id.wallet_balance).text.toString())

        tap(wallet.findViewById(R.id.wallet_recharge))
        val recharge = Backend.next(wallet) as RechargeActivity
        val pay = recharge.findViewById<Button>(R.id.recharge_button)
        tap(pay, "请输入您要充值的金额~")
        // Grid row 1 is the amount that later credits 200.00.
        item(recharge.findViewById(R.id.recharge_grid), 1)
        tap(pay, "请选择您的支付方式~")
        item(recharge.findViewById(R.id.recharge_list), 0)
        // With the default test flag the Alipay payment fails, and the balance stays 0.00.
        tap(pay)
        backend.awaitToast("支付失败")
        assertEquals("0.00", backend.post("c_api/User/index", "access_token" to token).getJSONObject("body").getString("balance"))
        // A global flag, restored in finally so other tests stay on the failing default.
        PayTask.setPaidForTest(true)
        try {
            tap(pay)
            backend.await { recharge.isFinishing }
        } finally { PayTask.setPaidForTest(false) }
        // The server side confirms the payment before the balance is read: 0.00 plus 200 gives
        // 200.00.
        assertTrue(backend.server.confirmPayment(null))
        assertEquals("200.00", backend.post("c_api/User/index", "access_token" to token).getJSONObject("body").getString("balance"))

        tap(wallet.findViewById(R.id.wallet_count))
        val count = Backend.next(wallet) as CountActivity
        backend.await { bills(count).contains("充值") }
        // Expects the summary of spending 0.00 and income 200.00 plus the +200.00 entry; the
        // message argument prints all texts on failure.
        assertTrue(bills(count), bills(count).contains("支出0.00  收入200.00") && bills(count).contains("+200.00"))

        tap(count.action_right)
        val screen = Backend.next(count) as CountScreenActivity
        val search = screen.findViewById<Button>(R.id.screen_button)
        // Search is refused in order: start date, then end date, then category. Each date is set
        // by confirming the picker's default.
        tap(search, "请选择初始日期~")
        tap(screen.findViewById(R.id.screen_data)); ShadowDialog.getLatestDialog().findViewById<View>(R.id.date_picker_confirm).performClick()
        tap(search, "请选择截止日期~")
        tap(screen.findViewById(R.id.screen_end)); ShadowDialog.getLatestDialog().findViewById<View>(R.id.date_picker_confirm).performClick()
        tap(search, "请选择收支类别~")
        // Category row 3 gives an empty list with count_down shown, while row 1 below lists the
        // recharge.
        item(screen.findViewById(R.id.screen_grid), 3)
        tap(search)
        val refunds = Backend.next(screen) as CountActivity
        // The wait ends once the list has an empty view set, meaning the filtered result has
        // loaded.
        backend.await { refunds.findViewById<ListView>(R.id.count_list).emptyView != null }
        assertEquals(View.VISIBLE, refunds.findViewById<View>(R.id.count_down).visibility)
        item(screen.findViewById(R.id.screen_grid), 1)
        tap(search)
        val recharges = Backend.next(screen) as CountActivity
        backend.await { bills(recharges).contains("+200.00") }

        // record_id sits in the first entry of the first group of trading records.
        val record = backend.post("c_api/User/tradingRecord", "access_token" to token, "page" to "1").getJSONObject("body")
            .getJSONArray("list").getJSONObject(0).getJSONArray("list").getJSONObject(0).getInt("record_id")
        val detail = Robolectric.buildActivity(CountDetailActivity::class.java,
            android.content.Intent().putExtra("record_id", record).putExtra("type", 0)).setup().get()
        backend.await { detail.findViewById<TextView>(R.id.count_detail_price).text == "200.00元" }
        // The recharge detail shows the 200.00 amount and Alipay as the payment method.
        assertEquals("支付宝", detail.findViewById<TextView>(R.id.count_detail_pay).text.toString())
    }

    @Test fun walletPasswordChecks() {
        backend.login(phone)
        val pass = Robolectric.buildActivity(PassWalletActivity::class.java).setup().get()
        val ok = pass.findViewById<Button>(R.id.pass_wallet_button)
        // These checks run on the device: first the missing code, then a five-digit password. The
        // made-up code 000000 is refused only once the server answers.
        tap(ok, "请输入正确的验证码~")
        edit(pass, R.id.pass_wallet_id, "000000")
        edit(pass, R.id.pass_wallet_pass, "12345")
        tap(ok, "请输入6位数字密码~")
        edit(pass, R.id.pass_wallet_pass, "123456")
        ShadowToast.reset(); tap(ok)
        backend.awaitToast("验证码错误")
        // Ten digits, one short of eleven, so the send-code button refuses.
        edit(pass, R.id.pass_wallet_phone, "1380000003")
        tap(pass.findViewById(R.id.pass_wallet_code), "请输入11位手机号~")
    }

    @Test fun resetWalletPassword() {
        backend.login(phone)
        val a = Robolectric.buildActivity(ForgetWalletActivity::class.java).setup().get()
        assertEquals(phone, a.findViewById<TextView>(R.id.forget_wallet_phone).text.toString())
        val ok = a.findViewById<Button>(R.id.wallet_forget_button)
        tap(ok, "请输入正确的验证码~")
        sendCode(a.findViewById(R.id.wallet_code_button))
        edit(a, R.id.forget_wallet_code, backend.server.lastSms(phone))
        edit(a, R.id.forget_wallet_pass, "1234567")
        // 1234567 has seven digits and is refused like any length other than six.
        tap(ok, "请输入6位数字密码~")
        // This button empties the password field so a new one can be typed.
        tap(a.findViewById(R.id.forget_wallet_error))
        assertEquals("", a.findViewById<EditText>(R.id.forget_wallet_pass).text.toString())
        edit(a, R.id.forget_wallet_pass, "654321")
        tap(ok)
        backend.awaitToast("密码设置成功~")
        // A successful reset closes the screen.
        assertTrue(a.isFinishing)
    }
}
