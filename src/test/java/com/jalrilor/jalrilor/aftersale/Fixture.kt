/*
 * Shared helpers for the after-sale tests: an order brought to the in-service state through the
 * API and fake server, starting screens with extras, guarded taps, list rows and item taps, and
 * pictures answered to the image picker. tap and tapItem first advance the main looper 600 ms past
 * the 500 ms double-tap guard. addPicture relies on pick, which in turn relies on picture.
 */
package com.jalrilor.jalrilor.aftersale

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.support.v7.widget.RecyclerView
import com.jalrilor.jalrilor.R
import org.robolectric.shadows.ShadowDialog
import com.jalrilor.jalrilor.Backend
import com.lzy.imagepicker.bean.ImageItem
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** A decoration order (as the decoration form publishes it), quoted by master 1 for 300, hired and paid: 服务中. */
fun Backend.served(token: String): Int {
    // The order is created as the decoration form would post it, and its id comes back as a
    // string.
    val order = post("c_api/Order/createDecorationOrder", "access_token" to token, "ServiceId" to "11", "Province" to "广东省",
        "City" to "广州市", "Area" to "天河区", "Address" to "体育西路2号", "DemandContent" to "厨房水电改造", "Estimatedprice" to "300",
        "ServiceTime" to "2030-01-02", "ContactName" to "李四", "ContactPhone" to "13900000001").getJSONObject("body").getString("order_id")
    // The fake server records master 1's quote of 300 and returns its id for the hire request.
    val quote = server.quote(order.toInt(), 1, "300", "")
    post("c_api/Order/createHireOrder", "access_token" to token, "order_id" to order, "quote_id" to "$quote")
    post("c_api/Order/payOrder", "access_token" to token, "order_id" to order, "pay_type" to "alipay")
    // check fails the fixture at once if the server does not confirm the payment.
    check(server.confirmPayment(null))
    return order.toInt()
}

/**
 * Int extras stay Int for screens that read getIntExtra; any other value is passed as its string.
 */
fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, Any>): T = Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply {
    extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v.toString()) }
}).setup().get()

/** A tap after the screens' double-tap guard (ClickUtils, 500 ms) has passed. */
fun tap(v: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    // performClick is false without a listener; a CompoundButton toggles itself, so that tap
    // counts.
    check(v.performClick() || v is android.widget.CompoundButton) { "no click listener" }
}

fun <T : View> Activity.v(id: Int): T = findViewById(id)

/**
 * For a GridView or other AdapterView, the list itself serves as the row's parent.
 */
fun row(list: AdapterView<*>, pos: Int): View = list.adapter.getView(pos, null, list as? ListView ?: list)

fun tapItem(list: AdapterView<*>, pos: Int) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    list.performItemClick(row(list, pos), pos, pos.toLong())
}

/** A picture file, as the image picker or camera hands it back. */
fun picture(color: Int = Color.RED): String = File.createTempFile("pic", ".png").apply {
    // A 40 by 30 bitmap filled with the colour is saved to a temp file as PNG.
    outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
}.absolutePath

/** Answers the picker the screen started (ImageGridActivity) with one picture. */
fun pick(activity: Activity) {
    // Takes the started request, so a second pick needs a new start, and fails if it was not the
    // picker.
    val asked = shadowOf(activity).nextStartedActivityForResult
    check(asked.intent.component!!.className.endsWith("ImageGridActivity")) { "${asked.intent}" }
    shadowOf(activity).receiveResult(asked.intent, 1004, Intent().putExtra("extra_result_items", arrayListOf(ImageItem().apply { path = picture() })))
}

/** Taps the grid's add cell, chooses 相册 in the dialog and picks one picture. */
fun addPicture(activity: Activity, grid: RecyclerView) {
    // Width exactly 1080 and height at most 1920 lay the grid out so its cells exist; the last
    // cell is the add cell.
    grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    grid.layout(0, 0, 1080, grid.measuredHeight)
    tap(grid.getChildAt(grid.childCount - 1))
    val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.select_dialog_list)
    list.performItemClick(row(list, 1), 1, 1)
    pick(activity)
}
