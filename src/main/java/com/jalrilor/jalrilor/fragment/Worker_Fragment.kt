/*
 * Shows a paged list of workers fetched from "c_api/Master/index", filtered by pid, cid and aid
 * from the city picker's result and by sid from WorkerHome events on EventBus. init registers for
 * events, wires pull-to-refresh and load-more, shows the spinner and makes the first request
 * through getMessage. Each successful response appends its entries to the shared list, stores the
 * server's next_page, enables load-more from is_next and either builds the adapter once or
 * refreshes it. Every filter change clears list and sets page to "1" before fetching again, and
 * tapping a row stores its master_id in the "register" preferences before DetailsActivity opens.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.Bean.Work
import com.jalrilor.jalrilor.Bean.Work.Body.WorkList
import com.jalrilor.jalrilor.Bean.WorkerHome
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.CategoryActivity
import com.jalrilor.jalrilor.mian.CityActivity
import com.jalrilor.jalrilor.mian.DetailsActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class Worker_Fragment : BaseFragment() {

    /**
     * Guards the city, category and list-item clicks through isFastDoubleClick, and each of those
     * actions runs only when it returns true.
     */
    private lateinit var clickutil: ClickUtils
    /**
     * Built on the first successful response; later responses reuse it through setList and
     * notifyDataSetChanged.
     */
    var adapter: HomeBaseAdapter<Work.Body.WorkList>? = null
    /**
     * Opened on the "register" file in init; the editor is only used to write master_id when a row
     * is tapped.
     */
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * pid, cid and aid start at "0", are set from the city result and are put back to "0" by the
     * fragment_again button; all three go out as request keys.
     */
    private var pid = "0"
    private var cid = "0"
    private var aid = "0"
    /**
     * Sent as the "page" key and replaced by the server's next_page after each success, e.g. first
     * request "1", response next_page 2, next load-more sends "2"; every path that clears list
     * also puts it back to "1".
     */
    var page = "1"
    private var sid = "0"      // 服务项目的id
    /**
     * Single backing list for the adapter; results are appended to it, so each reset path must
     * clear it before fetching.
     */
    val list = ArrayList<WorkList>()


    override fun getLayout() = R.layout.worker_fragment

    override fun init() {

        // Paired with unregister in onDestroy, so onCategory keeps receiving events for the
        // fragment's whole life.
        EventBus.getDefault().register(this)
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        clickutil = ClickUtils()
        // Refresh resets page and list before fetching, while load-more keeps both so the next
        // page is appended below the current rows.
        if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker) != null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker)
                    .setOnRefreshListener {
                        page = "1"
                        list.clear()
                        getMessage()
                    }
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker)
                    .setOnLoadMoreListener {
                        getMessage()
                    }
        }

        // The list stays hidden behind the spinner until the first response; the success and error
        // paths both swap them back.
        view_layout.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).visibility = View.GONE
        view_layout.findViewById<ProgressBar>(R.id.worker_prg).visibility = View.VISIBLE
        getMessage()

    }

    private fun getMessage() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/index"))
                .putKeyCode("page", page)
                .putKeyCode("pid", pid)
                .putKeyCode("cid", cid)
                .putKeyCode("aid", aid)
                .putKeyCode("sid", sid)
                .AskHead("c_api/Master/index", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // On a network error a toast is shown, the refresh state is ended and the
                        // list is shown again in place of the spinner.
                        showToast("网络错误,请检查网络设置~")
                        // The callback can arrive after the view is gone; the toast is shown
                        // first, but the view work is skipped then.
                        if (view == null) return
                        closerefesh()
                        view_layout.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).visibility = View.VISIBLE
                        view_layout.findViewById<ProgressBar>(R.id.worker_prg).visibility = View.GONE
                    }

                    override fun Success(content: String?) {
                        if (view == null) return
                        val bean = Gson().fromJson<Work>(content, Work::class.java)
                        if (bean.header.rspCode == 0) {
                            // Load-more is enabled only when is_next is 1, so the footer stops
                            // offering more after the last page.
                            if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker) != null) {
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker)
                                        .isEnableLoadMore = bean.body.is_next == 1
                            }
                            page = bean.body.next_page.toString()
                            // Each entry is copied field by field into list, adding to what
                            // earlier pages already put there.
                            bean.body.list.forEach {
                                list.add(Work.Body.WorkList(it.master_name, it.head_img,
                                        it.favorable_rate, it.master_id, it.service_count, it.is_deposit,
                                        it.deposit_money, it.service_class,it.service_city))
                            }

                            when (adapter) {
                                null -> {
                                    // The adapter keeps a reference to list, and context!! needs
                                    // the fragment to be attached at this point.
                                    adapter = object : HomeBaseAdapter<WorkList>(list, context!!, R.layout.home_item) {
                                        override fun initialise(view_holder: ViewHolder, item: WorkList, position: Int) {
                                            view_holder.setText(R.id.home_item_title, item.master_name.toString())
                                            // The placeholder is written into the item itself, so
                                            // it stays in list for later bindings.
                                            if ("".equals(item.service_class)) {
                                                item.service_class="暂无服务项目"
                                            }
                                            view_holder.setText(R.id.home_item_kind, item.service_class)
                                            view_holder.setText(R.id.home_item_adress,item.service_city)
                                            view_holder.glideimage(R.id.home_item_header, item.head_img, R.mipmap.worker_item_icon)
                                            // An is_deposit of 0 hides the deposit view; any other
                                            // value shows it and fills in deposit_money.
                                            if (item.is_deposit == 0) {
                                                view_holder.setStatus(R.id.home_item_bao, View.GONE)
                                            } else {
                                                view_holder.setStatus(R.id.home_item_bao, View.VISIBLE)
                                                        .setText(R.id.home_item_money, item.deposit_money)
                                            }

                                            // For example service_count 12 and favorable_rate 98
                                            // give "12次服务  好评率98".
                                            view_holder.setText(R.id.home_item_good, "${item.service_count}次服务  好评率${item.favorable_rate}")
                                        }


                                    }
                                    view_layout.findViewById<ListView>(R.id.worker_list).adapter = adapter
                                }
                                else -> {
                                    // Passes the same list again, then redraws with the newly
                                    // appended rows.
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            // Ends whichever gesture started this request, refresh or load-more.
                            closerefesh()
                            // When list has no rows, the ListView shows worker_down in their
                            // place.
                            view_layout.findViewById<ListView>(R.id.worker_list).emptyView = view_layout.findViewById<TextView>(R.id.worker_down)
                            view_layout.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).visibility = View.VISIBLE
                            view_layout.findViewById<ProgressBar>(R.id.worker_prg).visibility = View.GONE
                        } else if (bean.header.rspCode == 401) {
                            view_layout.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).visibility = View.VISIBLE
                            view_layout.findViewById<ProgressBar>(R.id.worker_prg).visibility = View.GONE
                            showToast(bean.header.rspMsg)
                        } else {
                            view_layout.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).visibility = View.VISIBLE
                            view_layout.findViewById<ProgressBar>(R.id.worker_prg).visibility = View.GONE
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                }
                )
    }

    /**
     * Refreshing and loading are checked separately, so each active state is ended on its own.
     */
    fun closerefesh() {
        if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker) != null
                && view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).isRefreshing) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).finishRefresh()

        }
        if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker) != null
                && view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).isLoading) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).finishLoadMore()
        }
    }

    /**
     * Runs on the main thread so the label can be set directly; the event's name is shown in
     * worker_kind and its id becomes sid before the list restarts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCategory(header: WorkerHome) {
        view_layout.findViewById<TextView>(R.id.worker_kind).text = header.name
        sid = header.id.toString()
        post()
    }


    /**
     * Restarts from page 1 with the current filters kept: clears list, shows the spinner, then
     * fetches.
     */
    fun post() {
        list.clear()
        page = "1"
        view_layout.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).visibility = View.GONE
        view_layout.findViewById<ProgressBar>(R.id.worker_prg).visibility = View.VISIBLE
        getMessage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11111 matches the request code used when CityActivity is started from worker_city.
        if (requestCode == 11111 && resultCode == android.app.Activity.RESULT_OK) {
            // The result must hold at least three Info entries; entries 0, 1 and 2 set pid, cid
            // and aid, and the name of entry 1 is shown.
            val bean = data!!.getSerializableExtra("cityDate") as List<Info>
            pid = bean[0].id
            cid = bean[1].id
            aid = bean[2].id
            view_layout.findViewById<TextView>(R.id.worker_adress).text = bean[1].name
            post()

        }

    }

    override fun setListener() {
        // Puts both labels and all five request fields back to their starting values, then
        // refetches like post.
        view_layout.findViewById<TextView>(R.id.fragment_again).setOnClickListener {
            view!!.findViewById<TextView>(R.id.worker_adress).text = "全国"
            view!!.findViewById<TextView>(R.id.worker_kind).text = "全部"
            pid = "0"
            cid = "0"
            aid = "0"
            page = "1"
            sid = "0"
            view_layout.findViewById<SmartRefreshLayout>(R.id.refreshLayout_worker).visibility = View.GONE
            view_layout.findViewById<ProgressBar>(R.id.worker_prg).visibility = View.VISIBLE
            list.clear()
            getMessage()
        }

        view_layout.findViewById<LinearLayout>(R.id.worker_city).setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                // Started for a result with "key" 2 so that onActivityResult receives the chosen
                // city.
                val intent = Intent(activity!!, CityActivity::class.java)
                intent.putExtra("key", 2)
                startActivityForResult(intent, 11111)
            }
        }

        view_layout.findViewById<RelativeLayout>(R.id.worker_type).setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                // Not started for a result; sid changes here only through onCategory events.
                activity!!.startActivity<CategoryActivity>("key" to 0)
            }
        }

        view_layout.findViewById<ListView>(R.id.worker_list).setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick) {
                // position indexes list directly, and commit writes master_id synchronously before
                // DetailsActivity is started.
                editor?.putInt("master_id", list[position].master_id)?.commit()
                activity!!.startActivity<DetailsActivity>()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in init so the bus no longer holds this fragment.
        EventBus.getDefault().unregister(this)
    }
}
