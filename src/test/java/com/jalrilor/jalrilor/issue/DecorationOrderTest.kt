/*
 * Publishes decoration orders through HardIssueActivity, once from the open form and once as the
 * hire of a master chosen on DetailsActivity, and checks the result on the server. The demand
 * helper fills the extra-demand screen, including two pictures, and both tests share it along with
 * the same order of form steps. Each test logs in with its own phone number, so the orders of the
 * two tests stay apart.
 */
package com.jalrilor.jalrilor.issue

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.*
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A decoration order from the form, and one sent straight to a chosen master. */
@RunWith(RobolectricTestRunner::class)
class DecorationOrderTest {
    @get:Rule val backend = Backend()
    @get:Rule val s = Steps(backend)

    /** The demand with two pictures picked one at a time, through AdditionalActivity and the image picker. */
    private fun demand(hard: HardIssueActivity, demand: String) {
        // The demand is entered on a second screen; closing it with its button writes the text
        // back into the form's demand field.
        s.tap(hard, R.id.issue_commodity)
        val extra = s.next(hard)
        s.type(extra, R.id.additional_edit, demand)
        s.tap(extra, R.id.additional_box)
        val pics = extra.findViewById<RecyclerView>(R.id.additional_recyclerView1)
        // The picture list grows by one cell per picture, so cell n is the add cell for the n-th
        // picture and is awaited before it is tapped.
        for (n in 0..1) {
            s.until { pics.childCount == n + 1 }
            s.tap(pics.getChildAt(n)); s.item(s.dialog(R.id.select_dialog_list) as ListView, 1)
            val image = ImageItem().apply { path = s.picture("demand$n.png").path }
            // The answer carries ImagePicker's result code and a one-item list holding an
            // ImageItem whose path is the file named for this round.
            s.answer(extra, ImagePicker.RESULT_CODE_ITEMS, Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, arrayListOf(image)))
        }
        s.tap(extra, R.id.additional_button)
        assertEquals(demand, s.text(hard, R.id.issue_commodity))
    }

    @Test
    fun publishesADecorationOrder() {
        val token = backend.login("13900000014")
        val hard = s.open(HardIssueActivity::class.java, Intent().putExtra("type", 0).putExtra("jobname", "水电改造").putExtra("ServiceId", 11))
        // Publishing is tried before each field is filled in, so each missing field gives its own
        // toast, in the order the form checks them: time, region, address, then demand.
        s.toast("请选择服务时间~") { s.tap(hard, R.id.hard_issue_button) }
        s.tap(hard, R.id.hard_time); s.tap(s.dialog(R.id.date_picker_confirm))
        s.toast("请选择服务地区~") { s.tap(hard, R.id.hard_issue_button) }
        s.tap(hard, R.id.hard_issue_city); s.pickCity(s.next(hard))
        s.toast("请输入详细地址~") { s.tap(hard, R.id.hard_issue_button) }
        s.type(hard, R.id.issue_delivery, "滨江路8号")
        s.toast("请输入具体需求~") { s.tap(hard, R.id.hard_issue_button) }
        demand(hard, "厨房卫生间水电重新布线")
        s.tap(hard, R.id.hard_issue_button)
        assertEquals("您的水电改造服务订单已发布成功请耐心等师傅报价!", s.text(s.next(hard), R.id.issue_success_text))
        // The server's order detail holds the demand text and both pictures.
        val detail = s.detail(token, "decorationOrderDetail")
        assertEquals("厨房卫生间水电重新布线", detail.getString("demand_desc"))
        assertEquals(2, detail.getJSONArray("demand_img").length())
    }

    @Test
    fun hiresAChosenMaster() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("register", 0)
        prefs.edit().putInt("master_id", 1).commit()
        val guest = s.open(DetailsActivity::class.java)
        // The test waits until the hire button has a click listener before tapping it.
        s.until { guest.findViewById<View>(R.id.detail_hire).hasOnClickListeners() }
        s.toast("登录后才能雇佣师傅哦~") { s.tap(guest, R.id.detail_hire) }
        // A guest's attempt to hire leads to the password login.
        assertEquals(LoginPassActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)

        val token = backend.login("13900000015")
        val details = s.open(DetailsActivity::class.java)
        s.until { details.findViewById<View>(R.id.detail_hire).hasOnClickListeners() }
        // Once logged in, the hire asks for confirmation and then for one of the master's
        // services, and the form opens with the master and service in its name field.
        s.tap(details, R.id.detail_hire); s.tap(s.dialog(R.id.confirm_dialog_right))
        s.row("水电改造")
        val hard = s.next(details) as HardIssueActivity
        assertEquals("张建国/水电改造", s.text(hard, R.id.hard_name))
        s.tap(hard, R.id.hard_time); s.tap(s.dialog(R.id.date_picker_confirm))
        s.tap(hard, R.id.hard_issue_city); s.pickCity(s.next(hard))
        s.type(hard, R.id.issue_delivery, "滨江路8号")
        demand(hard, "卫生间改水")
        s.tap(hard, R.id.hard_issue_button)
        s.next(hard)
        // The hire produces an order whose order_type on the server is 1.
        assertEquals(1, s.order(token).getInt("order_type"))
    }
}
