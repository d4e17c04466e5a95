/*
 * Tests complaining about an order's master and then viewing the complaint. The form loads four
 * expandable categories, allows one child category, needs at least one picture, and finishes on
 * success. My complaints then lists the complaint, and its handling screen shows the description,
 * master, status and the uploaded picture, which opens the image viewer.
 */
package com.jalrilor.jalrilor.aftersale

import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ListView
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

/** Complain about the master of an order; my complaints and their handling. */
@RunWith(RobolectricTestRunner::class)
class ComplaintTest {
    @get:Rule val backend = Backend()

    /**
     * Group and child views are built fresh by the adapter; tapping the group view expands it,
     * which must hold before its child is tapped.
     */
    fun tag(c: ComplaintWorkActivity, group: Int, child: Int) {
        val elv = c.v<ExpandableListView>(R.id.expandableListView)
        tap(elv.expandableListAdapter.getGroupView(group, false, null, elv))
        assertTrue(elv.isGroupExpanded(group))
        tap(elv.expandableListAdapter.getChildView(group, child, false, null, elv))
    }

    @Test
    fun oneCategoryAndAPictureMakeAComplaint() {
        val order = backend.served(backend.login())
        val c = start(ComplaintWorkActivity::class.java, "order_id" to order)
        // The four categories load asynchronously.
        backend.await { c.v<ExpandableListView>(R.id.expandableListView).expandableListAdapter?.groupCount == 4 }
        // Taps submit and returns the latest toast; validation toasts show at once, while the
        // server's answer is awaited instead.
        val send = { tap(c.v(R.id.complaint_button)); ShadowToast.getTextOfLatestToast() }
        assertEquals("请选择投诉类别~", send())
        tag(c, 1, 0)
        tag(c, 0, 1)
        // Choosing a child in a second group is refused with the one-category toast.
        assertEquals("只能选择一项投诉类目哦~", ShadowToast.getTextOfLatestToast())
        // A category alone is not enough, and the next check asks for a picture.
        assertEquals("请上传至少一张图片说明问题~", send())
        addPicture(c, c.v(R.id.complaint_recycler))
        c.v<EditText>(R.id.complaint_edit).setText("安装后柜门松动")
        send()
        backend.awaitToast("投诉成功~")
        assertTrue(c.isFinishing)

        val mine = start(MeReportActivity::class.java)
        backend.await { mine.v<ListView>(R.id.report_list).adapter?.count == 1 }
        // The row shows category, subcategory and the pending-verification status.
        val r = row(mine.v(R.id.report_list), 0)
        assertEquals(listOf("服务质量", "安装不牢固", "待核实"), listOf(R.id.complaint_type, R.id.complaint_child, R.id.complaint_status).map { r.findViewById<TextView>(it).text.toString() })
        tapItem(mine.v(R.id.report_list), 0)
        val h = next(mine) as ReportHandleActivity
        // Details load asynchronously, so the description is awaited before the other fields are
        // read.
        backend.await { h.v<TextView>(R.id.report_desc).text == "安装后柜门松动" }
        assertEquals("张建国", h.v<TextView>(R.id.report_master).text)
        assertEquals("待核实", h.v<TextView>(R.id.report_handle_title).text)
        val grid = h.v<GridView>(R.id.report_grid)
        assertEquals(1, grid.adapter.count)
        tap(row(grid, 0).findViewById(R.id.complaint_img))
        val shown = shadowOf(h).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, shown.component!!.className)
        // The viewer gets a list extra holding the single uploaded .png path.
        assertTrue((shown.getSerializableExtra("list") as List<*>).single().toString().endsWith(".png"))
    }
}
