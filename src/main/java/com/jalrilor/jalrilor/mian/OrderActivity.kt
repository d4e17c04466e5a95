/*
 * Shows a paged list of order messages and opens the related order screen when one is tapped.
 * getMessage posts the stored access_token and page_index to c_api/User/orderMsgList, appends the
 * returned messages to list, and then builds or refreshes one HomeBaseAdapter over that same list.
 * The scroll-to-bottom listener calls getMessage again only while is_next is 1 and loading is
 * false, so those two fields are the state shared between the request callbacks and the listener.
 * Tapping an unread item first calls c_api/User/markMessage and opens the order only after that
 * call succeeds.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Systems
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.system_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class OrderActivity: BaseActivity() {
    /**
     * Holds every message loaded so far across pages. It is the same list handed to the adapter
     * and indexed by item position in the click handler.
     */
    val list = mutableListOf<Systems.Body.Message>()
    private var perference: SharedPreferences? = null

    var adapter : HomeBaseAdapter<Systems.Body.Message>?= null
    /**
     * Sent with each request and then replaced by the page_index the server returns, so the next
     * request sends whatever the last response gave.
     */
    var page_index=1
    /**
     * A value of 1 from the last response lets the scroll listener request another page; any other
     * value stops paging.
     */
    var is_next = 0
    /**
     * Blocks a second page request while one is running: the scroll listener sets it, and both the
     * Error and Success callbacks clear it.
     */
    private var loading = false
    var access_token = ""
    lateinit var clickutil: ClickUtils
    override fun getLayout(): Int = R.layout.system_activity

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this@OrderActivity, R.color.all_bules)
        showActionBar("订单消息","")
        perference = getSharedPreferences("register", Context.MODE_PRIVATE)
        getMessage()
        clickutil = ClickUtils()
    }
private fun getMessage(){
        // Read again on every call from the register preferences opened in init, so perference
        // must be set before this runs. The field is also reused by the mark-as-read request.
        access_token = perference?.getString("access_token","")!!
        // The sec header is derived from the same path that is passed to AskHead, so the two
        // strings must change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/orderMsgList"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("page_index",page_index.toString())
                .AskHead("c_api/User/orderMsgList",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        loading = false
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        loading = false
                        var info: Systems =Gson().fromJson(content,Systems::class.java)
                        if (info.header.rspCode == 0){
                            is_next = info.body.is_next
                            page_index = info.body.page_index
                            for (i in info.body.message_list ){
                                // Each entry is copied field by field into a new Message and
                                // appended after the earlier pages, so the list grows in the order
                                // the responses arrive.
                                list.add(Systems.Body.Message(
                                        i.message_id,
                                        i.order_id,
                                        i.order_status,
                                        i.service_type,
                                        i.title,
                                        i.content,
                                        i.is_read,
                                        i.create_time
                                ))
                            }

                            // The first successful page creates the adapter over list. Later pages
                            // reassign that same list and call notifyDataSetChanged so the
                            // ListView redraws.
                            if (adapter == null){
                                adapter = object : HomeBaseAdapter<Systems.Body.Message>(list,this@OrderActivity,R.layout.order_new_item){
                                    override fun initialise(view_holder: ViewHolder, item: Systems.Body.Message, position: Int) {
                                        view_holder.setText(R.id.order_item_text,item.title)
                                        view_holder.setText(R.id.order_item_time,item.create_time)
                                        view_holder.setText(R.id.order_item_content,item.content)
                                        // red dot marks unread messages
                                        if (item.is_read == 1){
                                            view_holder.setStatus(R.id.order_item_red,View.GONE)
                                        }else{
                                            view_holder.setStatus(R.id.order_item_red,View.VISIBLE)
                                        }


                                    }
                                }
                                system_list.adapter = adapter
                            }else{
                                adapter?.list = list
                                adapter?.notifyDataSetChanged()
                            }

                            system_list.emptyView = system_down
                        }else  if (info.header.rspCode == 1002){
                            // On rspCode 1002 the server message is shown and skip goes to
                            // LoginPassActivity, while list and adapter are left untouched.
                            showToast(info.header.rspMsg)
                            skip(LoginPassActivity::class.java)
                        }else{
                            // Any other code still sets the empty view, so a list with no items
                            // shows system_down.
                            system_list.emptyView = system_down
                            showToast(info.header.rspMsg)
                        }
                    }
                })
    }
    override fun setListener() {
        // load the next page when the list is scrolled to the bottom
        system_list.setOnScrollBottomListener(object :OnScrollBottom{
            override fun scroll() {
                if (is_next == 1 && !loading){
                    loading = true
                    getMessage()
                }
            }
        })
        // The handler acts only when clickutil.isFastDoubleClick() returns true. A read item opens
        // straight away: service_type 0 goes to ProductDetailsActivity and any other value goes to
        // HardDetailsActivity, each with the order_id extra.
        system_list.setOnItemClickListener { _, _, position, _ ->
            if (clickutil.isFastDoubleClick()){
                if (list[position].is_read == 1){
                    if (list[position].service_type == 0){
                        startActivity<ProductDetailsActivity>("order_id" to list[position].order_id)
                    }else{
                        startActivity<HardDetailsActivity>("order_id" to list[position].order_id)
                    }

                }else{
                    // mark the message as read before opening the order
                    HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/markMessage"))
                            .putKeyCode("access_token",access_token)
                            .putKeyCode("message_id",list[position].message_id.toString())
                            .AskHead("c_api/User/markMessage",object : HttpUtil.OnDataListener{
                                override fun Error(e: String?) {
                                    showToast("网络错误,请检查网络设置~")
                                }

                                override fun Success(content: String?) {
                                    val info = Gson().fromJson(content,login_code::class.java)
                                    if (info.header.rspCode == 0){
                                        // On rspCode 0 the "reduce" event is posted, the item is
                                        // marked read locally and redrawn, and then the order
                                        // opens. Any other rspCode leaves the item unread and
                                        // opens nothing.
                                        EventBus.getDefault().post("reduce")
                                        list[position].is_read = 1
                                        adapter?.list = list
                                        adapter?.notifyDataSetChanged()
                                        if (list[position].service_type == 0){
                                            startActivity<ProductDetailsActivity>("order_id" to list[position].order_id)
                                        }else{
                                            startActivity<HardDetailsActivity>("order_id" to list[position].order_id)
                                        }

                                    }
                                }
                            })
                }

            }

        }
    }

}
