/*
 * Opens single publishing sub-forms directly, with the extras their callers pass, and walks each
 * form's checks in order, fixing one field at a time so that the next message shows. The logistics
 * tests read the form from the delivery screen's Logistics_Fragment. The last test seeds the saved
 * form in shared preferences before opening the screen.
 */
package com.jalrilor.jalrilor.issue

import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.fragment.Logistics_Fragment
import com.jalrilor.jalrilor.mian.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The checks of the publishing sub-forms and their messages. */
@RunWith(RobolectricTestRunner::class)
class IssueRulesTest {
    @get:Rule val backend = Backend()
    @get:Rule val s = Steps(backend)

    @Test
    fun contactNeedsAnElevenDigitPhoneAndANameOfAtMostFifteen() {
        // A 3-digit phone fails the length check first, before the name is looked at.
        val c = s.open(ContactsActivity::class.java, Intent().putExtra("name", "赵六").putExtra("phone", "139"))
        s.toast("请输入11位手机号~") { s.tap(c, R.id.action_right) }
        s.type(c, R.id.contacts_phone, "13900000000"); s.type(c, R.id.contacts_name, "")
        s.toast("请输入订单联系人~") { s.tap(c, R.id.action_right) }
        // Sixteen characters, one past the limit of fifteen.
        s.type(c, R.id.contacts_name, "一二三四五六七八九十一二三四五六")
        s.toast("订单联系人不可超过十五个字符~") { s.tap(c, R.id.action_right) }
    }

    @Test
    fun serviceTimeMoreThanFiveDaysAheadIsWarnedAbout() {
        val a = s.open(AdditionalActivity::class.java, Intent().putExtra("key", 1))
        s.toast("选择服务时间~") { s.tap(a, R.id.additional_button) }
        // Seven days of 86,400,000 ms ahead, typed as yyyy-MM-dd straight into the field rather
        // than through the date picker.
        val later = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(System.currentTimeMillis() + 7 * 86400_000L))
        s.type(a, R.id.additional_time, later)
        s.toast("选择的期望服务时间超过当前五天哦~") { s.tap(a, R.id.additional_button) }
        // The warning doesn't block: the screen still finishes after the toast.
        assertTrue(a.isFinishing)
    }

    @Test
    fun logisticsPickupNeedsPackagesCityAndPhone() {
        val d = s.open(DeliveryAdressActivity::class.java) as FragmentActivity
        val f = d.supportFragmentManager.fragments.first { it is Logistics_Fragment }.view!!
        // With no arrival choice made, the first check fails.
        s.toast("请选择是否到货~") { s.tap(f.findViewById(R.id.logistics_button)) }
        s.tap(f.findViewById(R.id.logistics_box2))
        s.toast("请选择到货时间~") { s.tap(f.findViewById(R.id.logistics_button)) }
        // Zero packages is refused; two passes on the next step.
        s.tap(f.findViewById(R.id.logistics_box1)); s.type(f, R.id.packages_num, "0")
        s.toast("请填写正确的包装件数~") { s.tap(f.findViewById(R.id.logistics_button)) }
        s.type(f, R.id.packages_num, "2"); s.tap(f.findViewById(R.id.logistics_box3))
        // With box3 checked, each submit is followed by confirming the dialog, and only then are
        // the amount and city checks reached.
        val advance = { s.tap(f.findViewById(R.id.logistics_button)); s.tap(s.dialog(R.id.apply_dialog_button)) }
        s.toast("请填写正确的代付金额~", advance)
        s.type(f, R.id.other_pay_price, "50")
        // An amount of 50 passes, leaving the missing pickup city.
        s.toast("请选择提货城市~", advance)
    }

    @Test
    fun reopenedLogisticsFormKeepsTheAdvancePayment() {
        // commit writes synchronously, so the form finds this saved state when it opens; the state
        // holds an advance payment of 0, which the submit must reject.
        RuntimeEnvironment.getApplication().getSharedPreferences("register", 0).edit()
            .putString("logistics", """{"is_arrival":1,"packages_num":"2","is_other_pay":1,"other_pay_price":"0"}""").commit()
        val d = s.open(DeliveryAdressActivity::class.java) as FragmentActivity
        val f = d.supportFragmentManager.fragments.first { it is Logistics_Fragment }.view!!
        s.toast("请填写正确的代付金额~") { s.tap(f.findViewById(R.id.logistics_button)); s.tap(s.dialog(R.id.apply_dialog_button)) }
    }
}
