/*
 * Shows the masters the user has collected, one page at a time. onResume resets the paging fields,
 * reads the access token from the "register" preferences and calls getMessage. getMessage posts
 * the token and page to c_api/User/collectMaster, updates the count header and appends each master
 * to the list behind a HomeBaseAdapter built once. Scrolling to the bottom calls getMessage again
 * while is_next is non-zero, and tapping a master stores its id in the same preferences before
 * opening DetailsActivity.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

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

import org.jetbrains.anko.internals.AnkoInternals

class CollectFragment : BaseFragment() {
    /**
     * 返回文件
     */
    override fun getLayout(): Int {

        return R.layout.history_fragment
    }

    private var preferences: SharedPreferences? = null
    /**
     * Created in onResume and used by the item click handler to write master_id.
     */
    private var editor: SharedPreferences.Editor? = null
    val list = ArrayList<History.Body.MasterList>()
    var adapter: HomeBaseAdapter<History.Body.MasterList>? = null
    /**
     * Read once per onResume and reused for every later page request, so a token change only takes
     * effect on the next resume.
     */
    private var access_token = ""
    /**
     * Starts at 1 and becomes the server's next_page after each successful response; for example,
     * page 1 reporting next_page 2 makes the next scroll request page 2.
     */
    var page = 1
    var is_next: Int = 0

    override fun init() {


    }


    override fun onResume() {
        super.onResume()
        page = 1
        is_next = 0
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        access_token = preferences?.getString("access_token", "").toString()
        // Clearing and notifying before the request hides rows from a previous visit while the
        // first page loads.
        list.clear()
        adapter?.notifyDataSetChanged()
        getMessage(access_token)

    }

    private fun getMessage(access_token: String) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/collectMaster"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("page", page.toString())
                .AskHead("c_api/User/collectMaster", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // A failed request leaves page, is_next and list unchanged, so the next
                        // scroll retries the same page.
                        showToast("服务器连接失败~")
                    }

                    override fun Success(content: String?) {
                        val bean: History = Gson().fromJson(content, History::class.java)
                        if (bean.header.rspCode == 0) {
                            is_next = bean.body.is_next
                            page = bean.body.next_page
                            // The header uses the server's total count rather than list.size, so
                            // it does not change as further pages are appended.
                            view_layout.findViewById<TextView>(R.id.history_text)
                                    .setText("共收藏了" + bean.body.count + "位师傅")
                            bean.body.master_list.forEach {
                                list.add(History.Body.MasterList(
                                        it.master_id,
                                        it.master_name,
                                        it.service_name,
                                        it.goods_rate,
                                        it.service_count,
                                        it.head_img,
                                        it.service_city,
                                        it.is_deposit,
                                        it.deposit_money)!!)
                            }
                            // The adapter is built and attached on the first successful response
                            // only; later pages hand it the same list and refresh.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<History.Body.MasterList>(list, context!!, R.layout.home_item) {
                                    override fun initialise(viewHolder: ViewHolder, item: History.Body.MasterList, position: Int) {
                                        viewHolder.setText(R.id.home_item_title, item.master_name)
                                        viewHolder.setText(R.id.home_item_kind, item.service_name)
                                        viewHolder.setText(R.id.home_item_adress, item.service_city)
                                        // is_deposit 0 hides the home_item_bao badge; any other
                                        // value shows it and fills home_item_money with
                                        // deposit_money.
                                        if (item.is_deposit == 0) {
                                            viewHolder.setStatus(R.id.home_item_bao, View.GONE)
                                        } else {
                                            viewHolder.setStatus(R.id.home_item_bao, View.VISIBLE)
                                                    .setText(R.id.home_item_money, (item.deposit_money))
                                        }

                                        // Joins service_count and goods_rate into one line, with
                                        // the rate inserted as the server sent it.
                                        viewHolder.setText(R.id.home_item_good, item.service_count.toString() + "次服务  好评率" + (item.goods_rate))
                                        viewHolder.glideimage(R.id.home_item_header, item.head_img, R.mipmap.worker_item_icon)
                                    }
                                }
                                view_layout.findViewById<ListView>(R.id.history_list).setAdapter(adapter as ListAdapter)
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                            view_layout.findViewById<ListView>(R.id.history_list).setEmptyView(view_layout.findViewById<TextView>(R.id.history_down))
                        } else {
                            // A non-zero rspCode only shows a busy toast; unlike the success path,
                            // it does not set the empty view.
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })

    }


    override fun setListener() {

        view_layout.findViewById<ListView>(R.id.history_list).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // DetailsActivity gets the master id only through the "master_id" preference,
                // since no extras are passed. commit writes it synchronously before the activity
                // is started.
                this@CollectFragment.editor?.putInt("master_id", (list[position].master_id))?.commit()
                AnkoInternals.internalStartActivity(context!!, DetailsActivity::class.java, arrayOf<Pair<String, Any?>>())
            }

        })


        view_layout.findViewById<ListView>(R.id.history_list).setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Requests the stored page only while the last response reported more pages.
                if (is_next != 0) {
                    getMessage(access_token)
                }

            }

        })

    }
}
