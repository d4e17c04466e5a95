/*
 * Small screen helpers for the account tests: tapping, typing, reading the app's preferences,
 * confirming dialogs, building list rows and picking a region. Taps advance the main looper's
 * clock before clicking and drain it afterwards, so work the click posted has run before the next
 * assertion.
 */
package com.jalrilor.jalrilor.account

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Taps [id] once the double-tap guard (500 ms) has passed. */
fun Activity.tap(id: Int) {
    // Advancing one second clears the 500 ms guard, even for taps in quick succession.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * setText fires the field's text watchers as typing would.
 */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * The "register" preferences hold the login flag, phone, user name and access token the tests
 * check.
 */
fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("register", Context.MODE_PRIVATE)

/** Confirms the dialog on top (ConfirmDialog's right button). */
fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_dialog_right).performClick()

/** A row of a ListView's adapter, built as the list would show it. */
fun ListView.row(i: Int): View = adapter.getView(i, null, this)

/** The last toast's text. */
fun toast(): String = ShadowToast.getTextOfLatestToast()?.toString() ?: ""

/** Picks the first province, city and area in CityActivity for [register]. */
fun pickRegion(backend: Backend, register: Activity) {
    register.tap(R.id.register_adress)
    // The request intent is taken before the city screen is fetched, so receiveResult can match
    // it.
    val started = shadowOf(register).peekNextStartedActivityForResult().intent
    val city = Backend.next(register)
    val view = city.findViewById<ViewGroup>(R.id.city_view)
    for (level in 0..2) {
        val list = view.getChildAt(level) as ListView
        backend.await { list.adapter != null && list.adapter.count > 0 }
        list.performItemClick(list.row(0), 0, 0)
    }
    city.findViewById<View>(R.id.action_right).performClick()
    shadowOf(register).receiveResult(started, Activity.RESULT_OK, shadowOf(city).resultIntent)
}
