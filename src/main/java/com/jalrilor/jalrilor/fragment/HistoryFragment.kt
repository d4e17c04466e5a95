/*
 * Shows a paged list of service providers from the user's history, loaded from
 * "c_api/User/historyMaster" with an access token read from the "register" preferences. init reads
 * the token and requests the first page. Each successful response appends rows to list, updates
 * page and is_next, and either builds the adapter once or refreshes it. setListener saves the
 * tapped master_id and opens DetailsActivity, and asks for the next page when the list is scrolled
 * to the bottom; loading and is_next gate those requests.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.History
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.DetailsActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import org.jetbrains.anko.support.v4.startActivity

/**
 * 历史记录
 */
class HistoryFragment:BaseFragment(){
    override fun getLayout(): Int = R.layout.history_fragment

    /**
     * Built on the first successful response, because it needs a context and the first rows; later
     * pages reuse it.
     */
    internal var adapter:HomeBaseAdapter<History.Body.MasterList>?=null
    private lateinit var clickutil: ClickUtils

    //SharedPreferences对象
    private var preferences: SharedPreferences?=null
    private var editor: SharedPreferences.Editor?=null
    private var access_token=""
    /**
     * Replaced by the server's next_page after each success, so the next request asks for the page
     * the server named.
     */
    internal var page=1 //下一页
    internal val list=ArrayList<History.Body.MasterList>()//存放数据
    /**
     * Non-zero means the server reported more pages; scroll() only loads when this is non-zero.
     */
    internal var is_next=0//判断是否有下一页，防止重复加载
    /**
     * Set before a scroll-triggered request and cleared in both Success and Error, so a failed
     * load does not block later scrolls.
     */
    private var loading=false
    override fun init() {
        //获取本地内存操作对象
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor=preferences?.edit()
        // toString() turns a null result into a String, so access_token is never null.
        access_token= preferences?.getString("access_token","").toString()
        getMessage(access_token)
        clickutil= ClickUtils()
    }
    /*
     *获取数据
     */
    private fun getMessage(access_token: String){
        // The "sec" header carries an MD5 of the same endpoint path that is passed to AskHead
        // below.
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/historyMaster"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("page",page.toString())
                .AskHead("c_api/User/historyMaster",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        loading=false
                        val bean=Gson().fromJson(content,History::class.java)
                        // Only rspCode 0 counts as success; any other code shows a busy toast and
                        // leaves page, is_next and list unchanged.
                        if (bean.header.rspCode==0){
                            is_next=bean.body.is_next
                            page=bean.body.next_page
                            view_layout.findViewById<TextView>(R.id.history_text).text="共有"+bean.body.count+"位师傅为您服务"
                            //放入list
                            for (i in bean.body.master_list){
                                // Each row is copied into a new MasterList and appended, so list
                                // accumulates every loaded page in order.
                                list.add(History.Body.MasterList(i.master_id,i.master_name,i.service_name,i.goods_rate,i.service_count,i.head_img,i.service_city,i.is_deposit,i.deposit_money))
                            }
                            if (adapter==null){
                                // Without a context the adapter cannot be built, so this returns,
                                // but list, page and is_next are already updated.
                                val ctx = context ?: return
                                adapter=object : HomeBaseAdapter<History.Body.MasterList>(list, ctx, R.layout.home_item) {
                                    override fun initialise(view_holder: ViewHolder, item: History.Body.MasterList, position: Int) {
                                        view_holder.setText(R.id.home_item_title,item.master_name)
                                        view_holder.setText(R.id.home_item_kind,item.service_name)
                                        view_holder.setText(R.id.home_item_adress,item.service_city)
                                        // is_deposit 0 hides the deposit badge; any other value
                                        // shows it together with deposit_money.
                                        if (item.is_deposit==0){//没有保证金
                                            view_holder.setStatus(R.id.home_item_bao,View.GONE)
                                        }else{//有保证金
                                            view_holder.setStatus(R.id.home_item_bao,View.VISIBLE)
                                                    .setText(R.id.home_item_money,item.deposit_money)
                                        }

                                        // For example, service_count 12 and goods_rate "98%" give
                                        // "12次服务  好评率98%".
                                        view_holder.setText(R.id.home_item_good,item.service_count.toString()+"次服务  好评率"+item.goods_rate)
                                        view_holder.glideimage(R.id.home_item_header,item.head_img,R.mipmap.worker_item_icon)
                                    }
                                }
                                view_layout.findViewById<ListView>(R.id.history_list).adapter=adapter
                            }else{
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            //加载完成，和没有找到数据
                            view_layout.findViewById<ListView>(R.id.history_list).emptyView=view_layout.findViewById<TextView>(R.id.history_down)
                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                    override fun Error(e: String?) {
                        loading=false
                        showToast("网络错误,请检查网络设置~")
                    }
                })
    }

    override fun setListener() {
        //点击详情页
        view_layout.findViewById<ListView>(R.id.history_list).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                if (clickutil.isFastDoubleClick){
                    if (editor!=null){
                        // master_id reaches DetailsActivity through the "register" preferences;
                        // commit() writes synchronously before the activity starts.
                        editor?.putInt("master_id",list[position].master_id)?.commit()
                    }
                    startActivity<DetailsActivity>()
                }
            }
        })
        //滚动触底加载
        view_layout.findViewById<ListView>(R.id.history_list).setOnScrollBottomListener(object : OnScrollBottom{
            override fun scroll() {
                // With is_next 1 and loading false, the first bottom event starts a load, and
                // later events are ignored until Success or Error clears loading.
                if (is_next!=0 && !loading){
                    loading=true
                    getMessage(access_token)
                }
            }
        })
    }
}
