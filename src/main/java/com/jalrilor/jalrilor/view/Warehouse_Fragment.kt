/*
 * Shows the user's pick-up addresses in a list loaded from the server with the stored access
 * token, and lets the user choose, edit, delete or add one. init registers with EventBus, reads
 * the token, adds a header stub and fetches the list. getMessage fills the shared list, then
 * either builds the adapter or refreshes it. Choosing a row marks it default locally, posts an
 * EventAdress and closes the activity; deleting clears the list and fetches it again. Any
 * EventAdress received also closes the activity, and onDestroy unregisters from EventBus.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewStub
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
import com.jalrilor.jalrilor.util.HttpUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class Warehouse_Fragment : BaseFragment(){
    private var preferences: SharedPreferences? = null
    override fun getLayout(): Int {
        return R.layout.warehouse_fragment;
    }
    override fun init() {
        EventBus.getDefault().register(this);
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE);
        // The token is read once here; both getMessage and clearAdress send this value, so it has
        // to be set before getMessage runs below.
        access_token=preferences?.getString("access_token","")!!
        // The empty header shifts ListView positions by one, which is why setListener indexes
        // list[position-1]; tapping the first address gives position 1 and selects list[0].
        view_layout.findViewById<ListView>(R.id.warehouse_list).addHeaderView(ViewStub(context))
        getMessage()
    }

    private var access_token = "";
    //获取当前地址列表
    private val list=ArrayList<Warehouse.Body>();
    /**
     * Appends to list without clearing it, so any caller that fetches again must clear first, as
     * clearAdress does.
     */
    private fun getMessage() {
        // The "sec" header holds an MD5 of the same endpoint path that is passed to AskHead.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/pickGoodsAddressList"))
                .putKeyCode("access_token", access_token)
                .AskHead("c_api/User/pickGoodsAddressList",object :HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("服务器连接失败~")
                    }

                    override fun Success(content: String?) {
                      val data=Gson().fromJson(content,Warehouse::class.java);
                        // rspCode 0 fills the list; 401 only shows the server message; 1002 shows
                        // it and opens the login screen; any other code shows a generic busy
                        // message.
                        if (data.header.rspCode==0){
                            data.body.forEach {
                                list.add(Warehouse.Body(it.address_id,it.contact_name,it.contact_phone,it.province,it.city,it.area,it.detail_address,it.is_default()))
                            }
                            // The adapter is built only on the first successful load; later loads
                            // hand it the same list and redraw.
                            if (adapter==null){
                                adapter=object : HomeBaseAdapter<Warehouse.Body>(list, context!!, R.layout.warehouse_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Warehouse.Body, position: Int) {
                                        view_holder.setText(R.id.ware_name, item.contact_name)
                                        view_holder.setText(R.id.ware_phone, item.contact_phone)
                                        view_holder.setText(R.id.ware_adress, item.province + item.city + item.area + item.detail_address)
                                        // The checkbox is ticked for any non-zero is_default
                                        // value.
                                        if (item.is_default()==0){
                                            view_holder.setCheck(R.id.warehouse_box,false)
                                        }else{
                                            view_holder.setCheck(R.id.warehouse_box,true)
                                        }
                                        view_holder.setClickListener(R.id.ware_edit_rl,object :View.OnClickListener{
                                            override fun onClick(it: View?) {
                                                // Sends key 0 together with every field of the item,
                                                // whereas the add button sends key 1 alone.
                                                startActivity<AddAdressActivity>("key" to 0, "ware_name" to item.contact_name,
                                                        "ware_phone" to item.contact_phone, "province" to item.province,
                                                        "city" to item.city, "area" to item.area, "ware_adress" to item.detail_address,
                                                        "is_default" to item.is_default(),"address_id" to item.address_id)
                                            }
                                        })
                                        view_holder.setClickListener(R.id.ware_clear_rl,object :View.OnClickListener{
                                            override fun onClick(it: View?) {
                                               clearAdress(item.address_id)
                                            }
                                        })
                                    }
                                }
                                view_layout.findViewById<ListView>(R.id.warehouse_list).adapter = adapter;
                            }else{
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        }else if (data.header.rspCode==401){
                            showToast(data.header.rspMsg);
                        }else if (data.header.rspCode==1002){
                            showToast(data.header.rspMsg);
                            startActivity<LoginPassActivity>()
                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                })
    }
    /**
     * Stays null until the first successful response, so its uses in setListener go through safe
     * calls.
     */
    var adapter: HomeBaseAdapter<Warehouse.Body>? = null
    //清除地址
    fun clearAdress(address_id:Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/deletePickGoodsAddress"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("address_id",address_id.toString())
                .AskHead("c_api/User/deletePickGoodsAddress",object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("服务器连接失败~")
                    }
                    override fun Success(content: String?) {
                        val data=Gson().fromJson(content,login_code::class.java);
                        if (data.header.rspCode==0){
                            showToast("已删除该地址~")
                            // The list is cleared before fetching because getMessage only appends;
                            // otherwise every remaining address would appear twice.
                            list.clear()
                            getMessage()
                        }else {
                            showToast(data.header.rspMsg);
                        }
                    }
                })
    }
    /**
     * Runs on the main thread for every EventAdress, including the one this fragment posts in
     * setListener, because it is registered from init until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventAdress){
        //选择地址了，关闭该页面
        activity.finish()
    }
    override fun setListener() {
        view_layout.findViewById<ListView>(R.id.warehouse_list).setOnItemClickListener { parent, view, position, id ->
            //选取其中一项
            list.forEach {
                // Clears the default flag on every item so that exactly one item, the chosen one,
                // ends up marked.
                it.set_default(0);
            }
            list[position-1].set_default(1);
            adapter?.setList(list);
            adapter?.notifyDataSetChanged()
            // Only the address id and the contact phone come from the chosen item; every other
            // argument is a fixed zero or empty value.
            EventBus.getDefault().post(EventAdress(1,list[position-1].address_id,0,"","",
                    "","0",0,"","",list[position-1].contact_phone));
            activity.finish()
        }
        view_layout.findViewById<Button>(R.id.ware_add).setOnClickListener {
            startActivity<AddAdressActivity>("key" to 1)
        }
    }

    override fun onDestroy() {

        super.onDestroy()
        // Matches the register call in init, so this fragment stops receiving events once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
