/*
 * Shows the user's pickup addresses in a ListView and lets them add, edit, delete or mark one as
 * default. getMessage fetches the addresses with the stored access_token and appends them to the
 * shared list. clearGoods, pickGoods and the EventAdress subscriber each empty that list and then
 * call getMessage again, so every successful change is followed by a fresh load from the server.
 * The adapter is created on the first successful load and only refreshed after that. The activity
 * registers with EventBus in init and unregisters in onDestroy.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.EventAdress
import com.jalrilor.jalrilor.Bean.Warehouse
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.LoadinDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class GoodsActivity : BaseActivity() {
    /**
     * Read from the "register" preferences in init and again on every EventAdress event, and sent
     * with every request made here.
     */
    private var access_token = ""
    private var preferences: SharedPreferences? = null
    private var dialog: Dialog? = null
    /**
     * Backing data for the adapter. getMessage only appends to it, so every caller clears it
     * first; otherwise a reload would show each address twice.
     */
    val list = arrayListOf<Warehouse.Body>()
    /**
     * Null until the first successful response; later loads reuse it through setList.
     */
    var adapter: HomeBaseAdapter<Warehouse.Body>? = null
    /**
     * Assigned in init. Every click handler here proceeds only when isFastDoubleClick returns
     * true.
     */
    private lateinit var clickutil: ClickUtils
    override fun getLayout(): Int {
        return R.layout.goods_activity
    }

    override fun setListener() {
        // The right action-bar button opens AddAdressActivity with key 1 and no address fields,
        // unlike the edit button, which passes key 0 plus the row's data.
        findViewById<TextView>(R.id.action_right).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                startActivity<AddAdressActivity>("key" to 1)
            }
        }
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("提货地址管理", "添加")
        // Registration happens before the first load so that onEvent can receive EventAdress; it
        // is undone in onDestroy.
        EventBus.getDefault().register(this)
        clickutil = ClickUtils()
        preferences = getSharedPreferences("register", 0)
        // A missing token falls back to an empty string, which is still sent as access_token.
        access_token = preferences?.getString("access_token", "")!!
        getMessage()
    }

    private fun getMessage() {
        // The sec header is the value HttpUtil.setMD5 returns for the same endpoint path that is
        // passed to AskHead.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/pickGoodsAddressList"))
                .putKeyCode("access_token", access_token)
                .AskHead("c_api/User/pickGoodsAddressList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        // The response is parsed as Warehouse and rspCode picks the branch: 0
                        // fills the list, 401 shows the server message, 1002 shows it and opens
                        // LoginPassActivity, and any other code shows a generic busy message.
                        val bean = Gson().fromJson(content, Warehouse::class.java)
                        if (bean.header.rspCode == 0) {
                            bean.body.forEach {
                                // Each body entry is copied field by field into a new
                                // Warehouse.Body before it is appended.
                                list.add(Warehouse.Body(it.address_id, it.contact_name, it.contact_phone, it.province, it.city, it.area, it.detail_address, it.is_default))
                            }
                            // The adapter is built once and bound to this same list instance, so
                            // later loads only need setList and notifyDataSetChanged.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Warehouse.Body>(list, this@GoodsActivity, R.layout.goods_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Warehouse.Body, position: Int) {
                                        view_holder.setText(R.id.goods_name, item.contact_name)
                                        view_holder.setText(R.id.goods_phone, item.contact_phone)
                                        // The full address is a plain concatenation of province,
                                        // city, area and detail, with no separators.
                                        view_holder.setText(R.id.goods_adress, item.province + item.city + item.area + item.detail_address)
                                        // An is_default of 0 leaves the box unchecked; any other
                                        // value, for example 1, checks it.
                                        if (item.is_default == 0) {
                                            view_holder.setCheck(R.id.goods_box, false)
                                        } else {
                                            view_holder.setCheck(R.id.goods_box, true)
                                        }
                                        // Edit opens AddAdressActivity with key 0 and every field
                                        // of this row, including address_id.
                                        view_holder.setClickListener(R.id.goods_edit, View.OnClickListener {
                                            if (clickutil.isFastDoubleClick()) {
                                                startActivity<AddAdressActivity>("key" to 0,
                                                        "ware_name" to item.contact_name,
                                                        "ware_phone" to item.contact_phone,
                                                        "province" to item.province,
                                                        "city" to item.city,
                                                        "area" to item.area,
                                                        "ware_adress" to item.detail_address,
                                                        "is_default" to item.is_default,
                                                        "address_id" to item.address_id)
                                            }
                                        })
                                        // Tapping the checkbox asks the server to make this
                                        // address the default. On success the reload redraws the
                                        // box from is_default.
                                        view_holder.setClickListener(R.id.goods_box, View.OnClickListener {
                                            if (clickutil.isFastDoubleClick()) {
                                                pickGoods(item.address_id)
                                            }
                                        })
                                        view_holder.setClickListener(R.id.goods_clear, View.OnClickListener {
                                            if (clickutil.isFastDoubleClick()) {
                                                clearGoods(item.address_id)
                                            }
                                        })
                                    }
                                }
                                findViewById<ListView>(R.id.goods_list).adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // Set after every successful load, so the goods_down view appears
                            // whenever the list ends up empty.
                            findViewById<ListView>(R.id.goods_list).emptyView = findViewById<TextView>(R.id.goods_down)
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else if (bean.header.rspCode == 1002) {
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    /**
     * Deletes one address by id. On rspCode 0 it clears the list, notifies the adapter so the rows
     * vanish at once, and reloads with getMessage; any other code only shows rspMsg. The response
     * is parsed as login_code and only its header is read.
     */
    fun clearGoods(address_id: Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/deletePickGoodsAddress"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("address_id", address_id.toString())
                .AskHead("c_api/User/deletePickGoodsAddress", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            showToast("已删除该地址~")
                            list.clear()
                            adapter?.notifyDataSetChanged()
                            getMessage()
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    /**
     * Marks an address as the default while a loading dialog is shown. The dialog is hidden on
     * network error, on success and on a failure code alike, and the success path then reloads the
     * list the same way clearGoods does.
     */
    fun pickGoods(address_id: Int) {
        dialog = LoadinDialog.show(this, "")
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/markPickGoodsAddress"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("address_id", address_id.toString())
                .AskHead("c_api/User/markPickGoodsAddress", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            dialog?.hide()
                            showToast("已设为默认地址~")
                            list.clear()
                            adapter?.notifyDataSetChanged()
                            getMessage()
                        } else {
                            dialog?.hide()
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    /**
     * Runs on the main thread whenever an EventAdress is posted. It re-reads access_token from
     * preferences before reloading, so the request uses the token stored at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventAdress) {
        list.clear()
        adapter?.notifyDataSetChanged()
        preferences = getSharedPreferences("register", 0)
        access_token = preferences?.getString("access_token", "")!!
        getMessage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // dialog is only set once pickGoods has run, so it may still be null here.
        if (dialog != null) {
            dialog?.dismiss()
        }
        EventBus.getDefault().unregister(this)
    }
}
