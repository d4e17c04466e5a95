/*
 * Top-level helpers for the order tests. Backend extensions create orders and move them through
 * quote, hire and wallet payment with the same API calls the screens make, while view helpers tap,
 * click list rows and answer the confirm and password dialogs. Every tap and item click first
 * idles the main looper for 600 ms, so consecutive taps pass the screens' 500 ms guard. Helpers
 * that need the user's phone use PHONE, so the token passed in must belong to that user.
 */
package com.jalrilor.jalrilor.orders

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.MainActivity
import com.jalrilor.jalrilor.widget.PasswordView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The wallet helpers read the SMS and add balance for this number.
 */
const val PHONE = "13800000001"

/** Orders made straight on the stand-in, as the publish screens would. */
fun Backend.productOrder(token: String): Int = post("c_api/Order/createFinishProductOrder", "access_token" to token,
    "ServiceId" to "31", "service_attr_name" to "安装", "Province" to "广东省", "City" to "广州市", "Area" to "天河区",
    "Address" to "体育西路1号", "ServiceTime" to "2030-01-01", "RealName" to "张三", "Mobile" to "13900000000", "trade_type" to "0",
    "goods" to """[{"goods_class":"101","goods_class_child":"1011","goods_num":"2","goods_img":"","remark":"轻放","ask":"靠墙"}]""")
    .getJSONObject("body").getString("order_id").toInt()

/**
 * Both create calls return order_id as a string; toInt throws if it isn't numeric.
 */
fun Backend.decorationOrder(token: String): Int = post("c_api/Order/createDecorationOrder", "access_token" to token,
    "ServiceId" to "11", "Province" to "广东省", "City" to "广州市", "Area" to "天河区", "Address" to "体育西路2号",
    "DemandContent" to "厨房水电改造", "Estimatedprice" to "300", "ServiceTime" to "2030-01-02", "ContactName" to "李四", "ContactPhone" to "13900000001")
    .getJSONObject("body").getString("order_id").toInt()

/** Sets the wallet password 123456 and puts [amount] in the wallet. */
fun Backend.wallet(token: String, amount: String) {
    post("c_api/User/sendUpdateWalletPasswordSMS", "access_token" to token)
    // The SMS code is read back from the server for PHONE and used at once, so the send call must
    // come first.
    post("c_api/User/updateUserWalletPassword", "access_token" to token, "code" to server.lastSms(PHONE), "newPassword" to "123456")
    // Amount 0 sets only the password; any other string is added to the balance as given.
    if (amount != "0") server.addBalance(PHONE, amount)
}

/** Master 1 quotes [price]; the user hires him and pays from the wallet: the order is 服务中. */
fun Backend.hired(token: String, order: Int, price: String = "200") {
    // Master 1's quote id ties the hire call to this price.
    val quote = server.quote(order, 1, price, "可按时上门")
    // The wallet gets exactly the price, which payOrder then spends.
    wallet(token, price)
    post("c_api/Order/createHireOrder", "access_token" to token, "order_id" to "$order", "quote_id" to "$quote")
    post("c_api/Order/payOrder", "access_token" to token, "order_id" to "$order", "use_coupon" to "0", "coupon_id" to "0",
        "pay_type" to "wallet", "wallet_password" to "123456")
}

fun Backend.status(order: Int): Int {
    val rows = post("admin/orders").getJSONArray("body")
    // Searches every order on the admin list; -1 means the order wasn't found.
    return (0 until rows.length()).map { rows.getJSONObject(it) }.firstOrNull { it.getInt("order_id") == order }?.getInt("status") ?: -1
}

/** A tap after the screens' double-tap guard (500 ms) has passed. */
fun tap(v: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    // check throws when performClick returns false, which happens when no click listener is set.
    check(v.performClick()) { "no click listener" }
}

fun <T : View> Activity.v(id: Int): T = findViewById(id)

/**
 * Builds the row fresh from the adapter, with the list as parent, rather than reading an on-screen
 * child.
 */
fun row(list: AdapterView<*>, pos: Int): View = list.adapter.getView(pos, null, list as? ListView ?: list)

fun tapItem(list: AdapterView<*>, pos: Int) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    // Uses the position as the item id too.
    list.performItemClick(row(list, pos), pos, pos.toLong())
}

/** Taps the right-hand (confirm) button of the ConfirmDialog on screen. */
fun confirmDialog(): Dialog = ShadowDialog.getLatestDialog().also { tap(it.findViewById(R.id.confirm_dialog_right)) }

/** Asserts (and takes) the screen [from] started last. */
fun assertStarted(from: Activity, cls: Class<*>) = assertEquals(cls.name, shadowOf(from).nextStartedActivity?.component?.className)

/** A screen started by intent with int extras, as its callers start it. */
inline fun <reified T : Activity> open(vararg extras: Pair<String, Int>): T = Robolectric.buildActivity(T::class.java,
    Intent(RuntimeEnvironment.getApplication(), T::class.java).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

/** Types the wallet password into the password dialog on screen and confirms it. */
fun enterPassword(pwd: String): Dialog = ShadowDialog.getLatestDialog().also {
    it.findViewById<PasswordView>(R.id.password_word).setText(pwd)
    tap(it.findViewById(R.id.password_true))
}

/** The main screen with its orders tab (Newes_Fragment1) chosen. */
fun ordersTab(): Activity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Tapping the video control switches the main screen to its orders tab; idle then runs the
    // work that tap posted.
    tap(main.v(R.id.video))
    shadowOf(Looper.getMainLooper()).idle()
    return main
}

/**
 * Throws if the tab is missing.
 */
fun tab(host: Activity, i: Int): TabLayout.Tab = host.v<TabLayout>(R.id.work_soll).getTabAt(i)!!

/** Taps sub-tab [i] (0 待雇佣 … 5 已取消) and returns its list once it has [rows] rows. */
fun Backend.subTab(host: Activity, i: Int, rows: Int): ListView {
    // Taps the tab's view, the parent of its custom view, then waits for the list to show exactly
    // rows items.
    tap(tab(host, i).customView!!.parent as View)
    await { host.v<ListView>(R.id.order_list).adapter?.count == rows }
    return host.v(R.id.order_list)
}
