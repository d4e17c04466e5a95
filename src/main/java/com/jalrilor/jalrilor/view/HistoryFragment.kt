/*
 * Lists the workers who have served the user, fetched page by page from c_api/User/historyMaster.
 * init reads the access token once from the "register" preferences and loads the first page. Each
 * response updates the paging state and the total-count header, appends workers to the shared list
 * and builds the adapter or refreshes it. The loading flag stops a bottom scroll from starting a
 * second request while one is in flight. Tapping a row saves that worker's master_id to the same
 * preferences before opening DetailsActivity.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.History
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.DetailsActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import kotlinx.android.synthetic.main.history_fragment.view.*
import org.jetbrains.anko.support.v4.startActivity

class HistoryFragment : BaseFragment() {
    private var preferences:SharedPreferences?=null
    override fun getLayout(): Int {
        return R.layout.history_fragment
    }
    private var access_token="";
    override fun init() {
        // Uses the same "register" preferences file that holds access_token; the editor is kept
        // for writing master_id when a row is tapped.
        preferences=context.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor=preferences?.edit()
        // The token is read only once here and reused by the scroll listener for every later page.
        access_token= preferences?.getString("access_token","").toString()
        getMessage(access_token)
    }
    internal var is_next=0
    private var page=1
    /**
     * True from the moment a request starts until either callback runs.
     */
    private var loading=false
    private val list=ArrayList<History.Body.MasterList>()
    private fun getMessage(access_token:String){
        loading=true
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/historyMaster"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("page",page.toString())
                .AskHead("c_api/User/historyMaster",object :HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        // Cleared on failure too, so a later bottom scroll can retry.
                        loading=false
                        showToast("服务器连接失败~")
                    }

                    override fun Success(content: String?) {
                        loading=false
                        val bean=Gson().fromJson(content,History::class.java)
                        if (bean.header.rspCode==0){
                            is_next=bean.body.is_next
                            // next_page is stored as an Int and sent as the page parameter of the
                            // next request.
                            page=bean.body.next_page
                            // Shows the server's total count, not the number of rows loaded so
                            // far: a count of 5 reads "共有5位师傅为您服务".
                            view_layout.history_text.text="共有"+bean.body.count+"位师傅为您服务"
                            for (bean2 in bean.body.master_list){
                                list.add(History.Body.MasterList(
                                        bean2.master_id,
                                        bean2.master_name,
                                        bean2.service_name,
                                        bean2.goods_rate,
                                        bean2.service_count,
                                        bean2.head_img,
                                        bean2.service_city,
                                        bean2.is_deposit,
                                        bean2.deposit_money
                                ))
                            }
                            if (adapter==null){
                                adapter=object :HomeBaseAdapter<History.Body.MasterList>(list,context,R.layout.home_item){
                                    override fun initialise(view_holder: ViewHolder, item: History.Body.MasterList, position: Int) {
                                        view_holder.setText(R.id.home_item_title,item.master_name)
                                        view_holder.setText(R.id.home_item_kind,item.service_name)
                                        view_holder.setText(R.id.home_item_adress,item.service_city)
                                        // An is_deposit of 0 hides the deposit badge; any other
                                        // value shows it along with deposit_money.
                                        if (item.is_deposit==0){
                                            view_holder.setStatus(R.id.home_item_bao,View.GONE)
                                        }else{
                                            view_holder.setStatus(R.id.home_item_bao, View.VISIBLE)
                                                    .setText(R.id.home_item_money,item.deposit_money)
                                        }
                                        // A service_count of 12 with a goods_rate of 98% renders
                                        // as "12次服务  好评率98%".
                                        view_holder.setText(R.id.home_item_good,item.service_count.toString()+"次服务  好评率"+item.goods_rate)
                                        // Loads head_img into the header view and passes
                                        // R.mipmap.worker_item_icon as the default image.
                                        view_holder.glideimage(R.id.home_item_header,item.head_img,R.mipmap.worker_item_icon)


                                    }


                                }
                                view_layout.history_list.adapter=adapter
                            }else{
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view is set only after a successful response; on an error
                            // code the list keeps its previous state.
                            view_layout.history_list.emptyView=view_layout.history_down
                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                })
    }
    internal var adapter:HomeBaseAdapter<History.Body.MasterList>?=null
    private var editor:SharedPreferences.Editor?=null
    override fun setListener() {
       view_layout.history_list.setOnItemClickListener(object :AdapterView.OnItemClickListener{
           override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
               // commit() writes synchronously, so master_id is stored before DetailsActivity
               // starts.
               editor?.putInt("master_id",list[position].master_id)?.commit()
               startActivity<DetailsActivity>()
           }

       })
        view_layout.history_list.setOnScrollBottomListener(object :OnScrollBottom{
            override fun scroll() {
                // This waits for the server to report more pages and for no request to be pending,
                // so fast scrolling cannot fetch the same page twice.
                if (is_next!=0 && !loading){
                    getMessage(access_token)
                }
            }

        })
    }
}
