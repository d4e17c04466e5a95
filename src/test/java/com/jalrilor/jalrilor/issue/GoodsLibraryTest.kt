/*
 * Drives the goods photo library: one entry is seeded on the server, a second is added through the
 * add screen, the grid is filtered by category through a popup menu, and the one entry shown is
 * deleted in edit mode. The grid reloads asynchronously after each change, so every step waits on
 * its adapter count. The last check asks the server for the unfiltered list.
 */
package com.jalrilor.jalrilor.issue

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.Bean.Commodity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The goods photo library (Me → MeCommodityActivity → AddPhotoActivity): add, filter, delete. */
@RunWith(RobolectricTestRunner::class)
class GoodsLibraryTest {
    @get:Rule val backend = Backend()
    @get:Rule val s = Steps(backend)

    @Test
    fun addsFiltersAndDeletes() {
        val token = backend.login("13900000033")
        // Grants camera and storage so the photo screens go on without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Seeds goods 102 and child 1021, the entry the category filter below keeps.
        backend.post("c_api/User/addGoods", "access_token" to token, "service_id" to "31", "good_id" to "102", "good_child_id" to "1021", "goods_img" to "/files/bed.png")
        val lib = s.open(MeCommodityActivity::class.java)
        val grid = lib.findViewById<GridView>(R.id.mecommodity_grid)
        s.until { grid.adapter != null && grid.adapter.count == 1 }

        s.tap(lib, R.id.comm_add)
        val add = s.next(lib)
        s.toast("请选择商品图片~") { s.tap(add, R.id.addphoto_button) }
        s.tap(add, R.id.addphoto_icon); s.tap(s.dialog(R.id.tv_select_photo))
        s.answer(add, Activity.RESULT_OK, Intent().setData(Uri.fromFile(s.picture("wardrobe.png"))))
        s.toast("请选择所属类目~") { s.tap(add, R.id.addphoto_button) }
        s.tap(add, R.id.addphoto_type); s.row("家具")
        s.tap(add, R.id.addphoto_kind)
        s.firstOfEach(s.dialog(R.id.goods_type) as ViewGroup, 2)
        // After both picker levels are chosen, goods_error in the same dialog is tapped, and only
        // then does the kind field show the chosen pair.
        s.tap(s.dialog(R.id.goods_error))
        assertEquals("衣柜-推拉门衣柜", s.text(add, R.id.addphoto_kind))
        s.toast("提交成功~") { s.tap(add, R.id.addphoto_button) }
        s.until { grid.adapter.count == 2 }

        // The grid's order isn't assumed: the new entry is found by its goods_name.
        s.item(grid, (0..1).first { (grid.adapter.getItem(it) as Commodity.Body.GoodsList).goods_name == "衣柜" })
        // time1 becomes tappable only once the selection has set its listener, hence the wait.
        s.until { lib.findViewById<android.view.View>(R.id.time1).hasOnClickListeners() }
        s.tap(lib, R.id.time1)
        // The filter menu is the latest PopupWindow, whose content is a ListView of category
        // names.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        s.item(menu, (0 until menu.adapter.count).first { menu.adapter.getItem(it) == "床" })
        s.until { grid.adapter.count == 1 }
        assertEquals("床-实木床", s.text(lib, R.id.photo_title))

        s.tap(lib, R.id.action_right)
        // Deleting in edit mode with nothing selected is refused with a toast.
        s.toast("请选择要删除的图片~") { s.tap(lib, R.id.comm_cancel) }
        s.item(grid, 0)
        s.tap(lib, R.id.comm_cancel)
        s.toast("删除成功~") { s.tap(s.dialog(R.id.confirm_dialog_right)) }
        s.until { grid.adapter.count == 0 }
        // Zero for service, goods and child lists every entry, so one entry left shows that only
        // the selected photo was deleted.
        assertEquals(1, backend.post("c_api/User/goodsList", "access_token" to token, "page" to "1", "service_id" to "0",
            "goods_id" to "0", "goods_child_id" to "0").getJSONObject("body").getJSONArray("goods_list").length())
    }
}
