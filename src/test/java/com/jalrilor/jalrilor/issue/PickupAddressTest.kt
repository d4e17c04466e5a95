/*
 * Checks pickup addresses through the UI and against the server: two addresses are added through
 * AddAdressActivity, with validation toasts checked on the way. One is then edited, another is
 * marked default and one is deleted, and the server list is read back after each change. The
 * remaining address is then picked from the Warehouse_Fragment list opened from EasyIssueActivity.
 * Finally a delete is made from inside that picker. The steps share one logged-in account, so each
 * expected count follows from the ones before it.
 */
package com.jalrilor.jalrilor.issue

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.widget.ListView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.fragment.Warehouse_Fragment
import com.jalrilor.jalrilor.mian.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Pickup addresses (Me → GoodsActivity → AddAdressActivity), then one chosen for a warehouse pickup. */
@RunWith(RobolectricTestRunner::class)
class PickupAddressTest {
    @get:Rule val backend = Backend()
    @get:Rule val s = Steps(backend)

    /**
     * Reads the server's list directly, so the assertions do not rely only on what the UI shows.
     */
    private fun addresses(token: String) = backend.post("c_api/User/pickGoodsAddressList", "access_token" to token).getJSONArray("body")

    @Test
    fun addsEditsMarksDefaultAndDeletes() {
        val token = backend.login("13900000032")
        val goods = s.open(GoodsActivity::class.java)
        val list = goods.findViewById<ListView>(R.id.goods_list)
        for (name in listOf("小王", "小李")) {
            s.tap(goods, R.id.action_right)
            val add = s.next(goods)
            // For 小王 the prefixed name has seven characters, so the first submit must be refused
            // with the six-character-limit toast. The phone ends in name.length, which is 2 for
            // both names, giving 13600001112.
            s.type(add, R.id.addadress_name, "仓库管理员$name"); s.type(add, R.id.addadress_phone, "1360000111" + name.length)
            s.toast("请输入6位以内联系人姓名~") { s.tap(add, R.id.addadress_button) }
            s.type(add, R.id.addadress_name, name)
            // With a valid name but no pickup address chosen yet, the form is still refused.
            s.toast("请选择提货地址~") { s.tap(add, R.id.addadress_button) }
            s.tap(add, R.id.addadress_adress); s.pickCity(s.next(add))
            s.type(add, R.id.addadress_street, "仓储路1号")
            s.toast("地址已添加~") { s.tap(add, R.id.addadress_button) }
        }
        s.until { list.adapter != null && list.adapter.count == 2 }

        // getView builds a fresh row just to reach its edit button.
        s.tap(list.adapter.getView(0, null, list).findViewById(R.id.goods_edit))
        val edit = s.next(goods)
        assertEquals("仓储路1号", s.text(edit, R.id.addadress_street))
        s.type(edit, R.id.addadress_street, "仓储路2号")
        s.toast("地址已修改成功~") { s.tap(edit, R.id.addadress_button) }
        s.until { list.adapter.count == 2 }
        s.toast("已设为默认地址~") { s.tap(list.adapter.getView(1, null, list).findViewById(R.id.goods_box)) }
        s.until { list.adapter.count == 2 }
        val marked = addresses(token)
        // After the edit and the default mark, the server lists the edited address first and not
        // default, and the second one as default.
        assertEquals(listOf("仓储路2号", "仓储路1号"), (0..1).map { marked.getJSONObject(it).getString("detail_address") })
        assertEquals(listOf(0, 1), (0..1).map { marked.getJSONObject(it).getInt("is_default") })

        s.toast("已删除该地址~") { s.tap(list.adapter.getView(0, null, list).findViewById(R.id.goods_clear)) }
        s.until { list.adapter.count == 1 }
        // Deleting row 0 removes the edited address, which leaves only 小李's.
        assertEquals("小李", addresses(token).getJSONObject(0).getString("contact_name"))

        val easy = s.open(EasyIssueActivity::class.java, Intent().putExtra("type", 0).putExtra("jobname", "家具").putExtra("jid", 31))
        s.tap(easy, R.id.issue_delivery)
        val delivery = s.next(easy) as FragmentActivity
        val ware = delivery.supportFragmentManager.fragments.first { it is Warehouse_Fragment }.view!!.findViewById<ListView>(R.id.warehouse_list)
        // The picker list must reach two rows before row 1 is chosen.
        s.until { ware.adapter != null && ware.adapter.count == 2 }
        s.item(ware, 1)
        // The delivery field shows the pickup label and the phone, joined by "|".
        assertEquals("仓库提货|13600001112", s.text(easy, R.id.issue_delivery))

        // Deleting from the picker keeps it open, and its list reloads without the address.
        s.tap(easy, R.id.issue_delivery)
        val picker = (s.next(easy) as FragmentActivity).supportFragmentManager.fragments.first { it is Warehouse_Fragment }
        val rows = picker.view!!.findViewById<ListView>(R.id.warehouse_list)
        s.until { rows.adapter != null && rows.adapter.count == 2 }
        // This deletes through the picker's own row button, not through GoodsActivity.
        s.toast("已删除该地址~") { s.tap(rows.adapter.getView(1, null, rows).findViewById(R.id.ware_clear_rl)) }
        s.until { rows.adapter.count == 1 }
        // The picker must stay open after the delete, and the server must have no addresses left.
        assertFalse(picker.activity!!.isFinishing)
        assertEquals(0, addresses(token).length())
    }
}
