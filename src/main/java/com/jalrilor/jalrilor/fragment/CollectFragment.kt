/*
 * Lists the masters the user has bookmarked and loads further pages as the list is scrolled to its
 * bottom. Each onResume resets paging, clears list, reloads the token from the "register"
 * preferences and calls getMessage for page 1, so the list is rebuilt whenever the fragment
 * returns to the foreground. getMessage posts to c_api/User/collectMaster, appends the returned
 * masters and updates the header count. The loading flag is set by the scroll listener and cleared
 * by either reply callback, so a second scroll request cannot start while one is pending. Tapping
 * a row saves the master's id in the preferences before opening DetailsActivity.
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

class CollectFragment: BaseFragment() {
    /**
     * Set from body.is_next; the scroll listener fetches more only while it is non-zero.
     */
    var is_next = 0
    private var access_token = ""
    private lateinit var clickutil: ClickUtils
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Page to request next: 1 on resume, then body.next_page after each successful reply.
     */
    var page = 1
    /**
     * True from the moment the scroll listener starts a request until Error or Success runs.
     */
    private var loading = false
    var adapter: HomeBaseAdapter<History.Body.MasterList>? = null
    val list = ArrayList<History.Body.MasterList>()

    override fun getLayout(): Int {
        return R.layout.history_fragment
    }

    /**
     * Left empty because loading happens in onResume, which refreshes the list each time the
     * fragment resumes.
     */
    override fun init() {

    }

    override fun onResume() {
        super.onResume()
        page = 1
        is_next = 0
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        access_token = preferences?.getString("access_token", "").toString()
        // Clearing before the request stops the first page from being appended after rows from the
        // previous visit.
        list.clear()
        adapter?.notifyDataSetChanged()
        getMessage(access_token)
        clickutil = ClickUtils()
    }

    private fun getMessage(access_token: String) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/collectMaster"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("page", page.toString())
                .AskHead("c_api/User/collectMaster", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        loading = false
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        // Cleared before parsing, so the next scroll can request again whatever
                        // the reply contains.
                        loading = false
                        val bean = Gson().fromJson<History>(content, History::class.java)
                        if (bean.header.rspCode == 0) {
                            is_next = bean.body.is_next
                            page = bean.body.next_page
                            getView_layout().findViewById<TextView>(R.id.history_text).text = "共收藏了" + bean.body.count + "位师傅"
                            for (item in bean.body.master_list) {
                                list.add(History.Body.MasterList(item.master_id, item.master_name, item.service_name, item.goods_rate
                                        , item.service_count, item.head_img, item.service_city, item.is_deposit, item.deposit_money))
                            }
                            if (adapter == null) {
                                // Built once over list with the fragment's context; later replies
                                // only swap in the list and redraw.
                                adapter = object : HomeBaseAdapter<History.Body.MasterList>(list, context!!, R.layout.home_item) {
                                    override fun initialise(view_holder: ViewHolder, item: History.Body.MasterList, position: Int) {
                                        view_holder.setText(R.id.home_item_title, item.master_name)
                                                .setText(R.id.home_item_kind, item.service_name)
                                                .setText(R.id.home_item_adress, item.service_city)
                                        // is_deposit 0 hides the deposit badge; any other value
                                        // shows it along with deposit_money.
                                        if (item.is_deposit == 0) {
                                            view_holder.setStatus(R.id.home_item_bao, View.GONE)
                                        } else {
                                            view_holder.setStatus(R.id.home_item_bao, View.VISIBLE)
                                                    .setText(R.id.home_item_money, item.deposit_money)
                                        }
                                        view_holder.setText(R.id.home_item_good, item.service_count.toString() + "次服务  好评率" + item.goods_rate)
                                                .glideimage(R.id.home_item_header, item.head_img, R.mipmap.worker_item_icon)
                                    }
                                }
                                getView_layout().findViewById<ListView>(R.id.history_list).adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            // The ListView shows history_down in place of rows whenever the
                            // adapter is empty.
                            getView_layout().findViewById<ListView>(R.id.history_list).setEmptyView(getView_layout().findViewById<TextView>(R.id.history_down))
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    override fun setListener() {
        getView_layout().findViewById<ListView>(R.id.history_list).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()) {
                // commit() writes synchronously, so master_id is stored before DetailsActivity
                // starts; nothing is put on the intent itself.
                editor?.putInt("master_id", list[position].master_id)?.commit()
                startActivity<DetailsActivity>()
            }
        }
        getView_layout().findViewById<ListView>(R.id.history_list).setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Requires another page and no pending request, so repeated bottom events are
                // ignored while a load is running.
                if (is_next != 0 && !loading) {
                    loading = true
                    getMessage(access_token)
                }
            }
        })
    }
}
