/*
 * Drives the finished-product publish screen, EasyIssueActivity, through each of its sub-forms and
 * then checks what the server recorded for the order. Each sub-form is its own screen: s.next
 * opens the screen a tap started, the test fills it and submits, and the summary text left on the
 * publish screen is asserted before the next sub-form. Every rejected input is checked through
 * s.toast, which clears earlier toasts, runs the tap and waits for the exact message. The second
 * test seeds one goods-library entry on the server first, then takes the measure service, which
 * fills goods from that library instead of the type picker.
 */
package com.jalrilor.jalrilor.issue

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.fragment.Logistics_Fragment
import com.jalrilor.jalrilor.mian.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Publishing a finished-product order through every sub-form. */
@RunWith(RobolectricTestRunner::class)
class FinishedProductOrderTest {
    /**
     * Steps is handed this backend so that its waits poll server work and toasts through it.
     */
    @get:Rule val backend = Backend()
    @get:Rule val s = Steps(backend)

    /**
     * Type 0 with jid 31 matches the service_id 31 under which the second test seeds its library
     * goods.
     */
    private fun easy() = s.open(EasyIssueActivity::class.java, Intent().putExtra("type", 0).putExtra("jobname", "家具").putExtra("jid", 31))

    /** The goods form up to its photo: the first goods type and sub-type, every extra requirement answered, a quantity. */
    private fun goods(add: Activity, num: String) {
        s.tap(add, R.id.add_goodstype)
        // Picks the first entry at both levels of the goods-type picker dialog.
        s.firstOfEach(s.dialog(R.id.goods_type) as ViewGroup, 2)
        val rows = add.findViewById<RecyclerView>(R.id.addgood_list)
        // The extra-requirement rows load only after a type is chosen, so the test waits for the
        // adapter to have items.
        s.until { rows.adapter != null && rows.adapter!!.itemCount > 0 }
        // RecyclerView makes child views only during layout, which does not happen here on its
        // own; a 1000 by 3000 box lays out the rows so childCount counts them, and only rows that
        // fit in that height get clicked.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 3000)
        (0 until rows.childCount).forEach { rows.getChildAt(it).findViewById<RadioButton>(R.id.item_addgoodgrid_rb1).performClick() }
        s.type(add, R.id.add_goodsnum, num)
    }

    @Test
    fun publishesWithGoodsCustomerPickupExtraInfoAndContact() {
        val token = backend.login("13900000013")
        val easy = easy()
        s.toast("请选择服务类型~") { s.tap(easy, R.id.issue_button) }
        s.tap(easy, R.id.issue_service); s.row("配送到家并安装")

        s.tap(easy, R.id.issue_customer)
        val cust = s.next(easy)
        s.tap(cust, R.id.customer_city); s.pickCity(s.next(cust))
        s.type(cust, R.id.customer_street, "天河路1号"); s.tap(cust, R.id.customer_box2)
        s.type(cust, R.id.customer_name, "王五"); s.type(cust, R.id.customer_phone, "13912345678")
        // Floor 999 is refused with a toast, while 6 on the next step passes.
        s.type(cust, R.id.customer_floor, "999")
        s.toast("请填写正确的楼层信息~~") { s.tap(cust, R.id.customer_button) }
        s.type(cust, R.id.customer_floor, "6"); s.tap(cust, R.id.customer_button)
        // The customer field shows the name and phone joined by a dash.
        assertEquals("王五-13912345678", s.text(easy, R.id.issue_customer))

        s.tap(easy, R.id.issue_commodity)
        val comm = s.next(easy)
        s.tap(comm, R.id.action_right)
        val add = s.next(comm)
        goods(add, "2")
        s.toast("请选择商品图片~") { s.tap(add, R.id.addgoods_button) }
        // The album choice starts a pick for result, which s.answer then returns with a PNG file
        // as a gallery would.
        s.tap(add, R.id.addgoods_header_rl); s.tap(s.dialog(R.id.addgoods_dialog_album))
        s.answer(add, Activity.RESULT_OK, Intent().setData(Uri.fromFile(s.picture("goods.png"))))
        // The add screen finishing means the goods were accepted; until also destroys the finished
        // screen.
        s.tap(add, R.id.addgoods_button); s.until { add.isFinishing }
        s.tap(comm, R.id.commodity_button)
        // The commodity field counts goods types, here 1.
        assertEquals("已选1类商品", s.text(easy, R.id.issue_commodity))

        s.toast("请完善提货信息~") { s.tap(easy, R.id.issue_button) }
        s.tap(easy, R.id.issue_delivery)
        val del = s.next(easy) as FragmentActivity
        // The logistics form is the Logistics_Fragment among the delivery screen's fragments; its
        // view exists because setup has already taken the screen through resume.
        val lf = del.supportFragmentManager.fragments.first { it is Logistics_Fragment }.view!!
        s.tap(lf.findViewById(R.id.logistics_box1)); s.type(lf, R.id.packages_num, "3")
        s.tap(lf.findViewById(R.id.logistics_adress)); s.pickCity(s.next(del))
        s.type(lf, R.id.editText2, "13700001111"); s.type(lf, R.id.logistics_street, "物流园5号")
        s.tap(lf.findViewById(R.id.logistics_button))
        // The delivery field shows the pickup kind and the phone typed above, split by a bar.
        assertEquals("物流提货|13700001111", s.text(easy, R.id.issue_delivery))

        s.tap(easy, R.id.issue_worker)
        val extra = s.next(easy)
        s.tap(extra, R.id.additional_time); s.tap(s.dialog(R.id.date_picker_confirm))
        s.type(extra, R.id.additional_edit, "请提前电话联系")
        s.tap(extra, R.id.additional_button)
        assertEquals("已完善", s.text(easy, R.id.issue_worker))

        s.tap(easy, R.id.easy_contacts)
        val contact = s.next(easy)
        // Only the name is typed; the assertion shows the phone field starts out holding the
        // logged-in user's number.
        s.type(contact, R.id.contacts_name, "赵六"); s.tap(contact, R.id.action_right)
        assertTrue(s.text(easy, R.id.easy_contacts).startsWith("赵六 13900000013"))

        s.tap(easy, R.id.easy_box2); s.tap(s.dialog(R.id.apply_dialog_button))
        // Both 0 and a lone decimal point are refused as a price with the same toast before 300
        // passes.
        for (price in listOf("0", ".")) {
            s.type(easy, R.id.issue_money, price)
            s.toast("请输入正确的一口价金额~") { s.tap(easy, R.id.issue_button) }
        }
        s.type(easy, R.id.issue_money, "300"); s.tap(easy, R.id.issue_button)
        val done = s.next(easy)
        assertEquals("您的家具配送到家并安装订单已发布成功请耐心等师傅报价!", s.text(done, R.id.issue_success_text))

        // The server data ties back to the forms: pricing 300 from the price field, packages_num 3
        // from the logistics form, goods_num 2 from goods(add, "2") and one image from the album
        // answer.
        assertEquals("300", s.order(token).getString("pricing"))
        val detail = s.detail(token, "finishProductOrderDetail")
        assertEquals("3", detail.getJSONObject("pick_info").getString("packages_num"))
        val item = detail.getJSONArray("order_goods").getJSONObject(0)
        assertEquals("2", item.getString("goods_num"))
        assertEquals(1, item.getJSONArray("goods_img").length())
    }

    /** 测量 goes through MeasureActivity, which hands its goods back as AddGoodsActivity does; the photo comes from the goods library. */
    @Test
    fun measureGoodsWithALibraryPhoto() {
        val token = backend.login("13900000113")
        // Seeds one library entry, goods 101 and child 1011 under service 31, so the library grid
        // below holds exactly one photo.
        backend.post("c_api/User/addGoods", "access_token" to token, "service_id" to "31", "good_id" to "101", "good_child_id" to "1011", "goods_img" to "/files/seed.png")
        val easy = easy()
        s.tap(easy, R.id.issue_service); s.row("测量")
        // The measure service hides the delivery row, so this path never opens the pickup form.
        assertEquals(View.GONE, easy.findViewById<View>(R.id.issue_delivery_lin).visibility)
        s.tap(easy, R.id.issue_commodity)
        val comm = s.next(easy)
        s.tap(comm, R.id.action_right)
        val measure = s.next(comm)
        // MeasureActivity passes both checks, so it is an AddGoodsActivity and shares its view
        // ids.
        assertTrue(measure is MeasureActivity && measure is AddGoodsActivity)
        s.tap(measure, R.id.addgoods_header_rl); s.tap(s.dialog(R.id.addgoods_dialog_bussin))
        val library = s.next(measure)
        // Confirming with no photo selected gives the same toast as the goods form.
        s.toast("请选择商品图片~") { s.tap(library, R.id.photo_sure) }
        val grid = library.findViewById<android.widget.GridView>(R.id.photo_grid)
        s.until { grid.adapter != null && grid.adapter.count == 1 }
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        s.tap(library, R.id.photo_sure)
        // Picking a library photo fills the goods type from the seeded entry asynchronously, so
        // the test waits for the text instead of reading it at once.
        s.until { s.text(measure, R.id.add_goodstype) == "衣柜-推拉门衣柜" }
        s.type(measure, R.id.add_goodsnum, "1")
        s.tap(measure, R.id.addgoods_button); s.until { measure.isFinishing }
        s.tap(comm, R.id.commodity_button)
        assertEquals("已选1类商品", s.text(easy, R.id.issue_commodity))
    }
}
