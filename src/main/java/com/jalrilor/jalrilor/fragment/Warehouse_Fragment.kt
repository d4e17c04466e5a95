/*
 * Shows the user's pickup addresses from the server in a list and lets them choose one, edit or
 * delete an entry, or add a new one. init reads the stored token, adds an empty header row and
 * calls getMessage, which fills the shared list and either creates the adapter or refreshes it.
 * clearAdress deletes an address, then empties the list and reloads it. Tapping a row marks it as
 * default, posts an EventAdress and closes the host activity. The fragment stays registered on
 * EventBus from init until onDestroy.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewStub
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.EventAdress
import com.jalrilor.jalrilor.Bean.Warehouse
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.AddAdressActivity
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class Warehouse_Fragment : BaseFragment() {
    private lateinit var clickutil: ClickUtils
    private var preferences: SharedPreferences? = null
    /**
     * Read once in init and sent with every request; it is an empty string if no token was stored.
     */
    private var access_token: String = ""
    var adapter: HomeBaseAdapter<Warehouse.Body>? = null
    /**
     * Shared with the adapter. getMessage only appends to it, so it must be cleared before a
     * reload, as clearAdress does, or rows would repeat.
     */
    val list = ArrayList<Warehouse.Body>()
    override fun getLayout(): Int = R.layout.warehouse_fragment

    override fun init() {
        EventBus.getDefault().register(this)
        // The `!!` on context means init must run while the fragment is attached.
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        access_token = preferences?.getString("access_token", "")!!
        val header = ViewStub(context)//新建一个虚空的view作为header
        // The empty header takes list position 0, so every address row sits one position later.
        // For example, tapping the first address gives position 1, which maps to list[0].
        getView_layout().findViewById<ListView>(R.id.warehouse_list).addHeaderView(header)
        getMessage()
        clickutil = ClickUtils()
    }

    private fun getMessage() {
        // The "sec" header carries HttpUtil.setMD5 of the same endpoint path that AskHead calls.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/pickGoodsAddressList")).putKeyCode("access_token", access_token).
                AskHead("c_api/User/pickGoodsAddressList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, Warehouse::class.java)
                        // rspCode 0 is success. 401 and 1002 show the server's message, and 1002
                        // also opens the login screen. Any other code shows a generic busy
                        // message.
                        if (bean.header.rspCode == 0) {
                            for (body in bean.body) {
                                // Each entry is copied field by field into a new Body before it is
                                // added.
                                list.add(Warehouse.Body(body.address_id, body.contact_name, body.contact_phone, body.province, body.city, body.area, body.detail_address, body.is_default))
                            }
                            // The adapter is built only on the first successful load. Later loads
                            // hand it the same list and ask it to redraw.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Warehouse.Body>(list, context!!, R.layout.warehouse_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Warehouse.Body, position: Int) {
                                        view_holder.setText(R.id.ware_name, item.contact_name)
                                        view_holder.setText(R.id.ware_phone, item.contact_phone)
                                        view_holder.setText(R.id.ware_adress, item.province + item.city + item.area + item.detail_address
                                        )
                                        // is_default 0 leaves the box unchecked, and any other
                                        // value checks it.
                                        if (item.is_default == 0)
                                            view_holder.setCheck(R.id.warehouse_box, false)
                                        else
                                            view_holder.setCheck(R.id.warehouse_box, true)
                                        view_holder.setClickListener(R.id.ware_edit_rl, object : View.OnClickListener {
                                            override fun onClick(view: View) {
                                                // The edit screen opens only when isFastDoubleClick
                                                // returns true.
                                                if (clickutil.isFastDoubleClick) {
                                                    // "key" 0 plus the row's current fields. The add
                                                    // button sends "key" 1 with no fields.
                                                    startActivity<AddAdressActivity>("key" to 0, "ware_name" to item.contact_name, "ware_phone" to item.contact_phone,
                                                            "province" to item.province, "city" to item.city, "area" to item.area, "ware_adress" to item.detail_address,
                                                            "is_default" to item.is_default, "address_id" to item.address_id)
                                                }
                                            }
                                        })
                                        view_holder.setClickListener(R.id.ware_clear_rl, object : View.OnClickListener {
                                            override fun onClick(view: View) {
                                                if (clickutil.isFastDoubleClick) {
                                                    // The picker stays open, so the delete's toast and
                                                    // reload show on it.
                                                    clearAdress(item.address_id)
                                                }
                                            }
                                        })
                                    }
                                }
                                getView_layout().findViewById<ListView>(R.id.warehouse_list).adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else if (bean.header.rspCode == 1002) {
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else
                            showToast("服务器繁忙，请稍后再试~")
                    }
                })
    }

    /**
     * On success the list is emptied and fetched again, so it matches the server. On failure the
     * server's message is shown and the list is left as it was.
     */
    fun clearAdress(address_id: Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/deletePickGoodsAddress")).putKeyCode("access_token", access_token).putKeyCode("address_id", address_id.toString()).
                AskHead("c_api/User/deletePickGoodsAddress", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            showToast("已删除该地址~")
                            list.clear()
                            getMessage()
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    /**
     * Any EventAdress posted while the fragment is registered closes the host activity, including
     * the one onItemClick posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventAdress) {
        activity!!.finish()
    }

    override fun setListener() {
        getView_layout().findViewById<ListView>(R.id.warehouse_list).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // All entries are reset before the tapped one is set, so exactly one entry is the
                // default locally. This choice is not sent to the server here.
                for (i in list) {
                    i.is_default = 0
                }
                list[position - 1].is_default = 1//header 的位置要减1
                adapter?.setList(list)
                adapter?.notifyDataSetChanged()
                // Carries the chosen address_id and contact_phone. Every other field is filled
                // with a fixed zero or empty value.
                EventBus.getDefault().post(EventAdress(1, list[position - 1].address_id, 0, "", "", "", "0", 0, "", "", list[position - 1].contact_phone, "",""))
                activity!!.finish()
            }
        }
        getView_layout().findViewById<Button>(R.id.ware_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (clickutil.isFastDoubleClick)
                    startActivity<AddAdressActivity>("key" to 1)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init. Without it the bus would keep a reference to the
        // destroyed fragment and keep delivering events to it.
        EventBus.getDefault().unregister(this)
    }
}
