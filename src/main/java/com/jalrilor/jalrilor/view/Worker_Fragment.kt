/*
 * Shows a paged list of workers loaded from the "c_api/Master/index" endpoint, filtered by region
 * ids (pid, cid, aid) and a category id (sid). init registers with EventBus and loads the first
 * page. onEvent and onCategory receive picked filters, then post resets paging and reloads. Each
 * successful reply appends rows to the shared list and records is_next and the next page, which
 * the scroll-to-bottom listener uses to fetch more. Tapping a row saves its master_id to the
 * "register" preferences before the details screen opens.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.Bean.Work
import com.jalrilor.jalrilor.Bean.WorkerHome
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.CategoryActivity
import com.jalrilor.jalrilor.mian.CityActivity
import com.jalrilor.jalrilor.mian.DetailsActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class Worker_Fragment : BaseFragment() {
    /**
     * Created on the first successful reply and reused afterwards; it wraps the same list
     * instance, so later pages only need a refresh.
     */
    var adapter: HomeBaseAdapter<Work.Body.WorkList>? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Nonzero when the last reply said more pages follow; the bottom-scroll listener only loads
     * while it is nonzero.
     */
    var is_next = 0
    private var preferences: SharedPreferences? = null
    /**
     * Filter ids are sent as strings; the reset button restores "0" to each one while setting the
     * labels to the all-regions and all-categories text.
     */
    private var pid: String = "0"
    private var cid: String = "0"
    private var aid: String = "0"
    /**
     * Page to request next; replaced by next_page from each successful reply, and set back to "1"
     * whenever the filters change.
     */
    var page = "1"
    private var sid = "0"
    /**
     * Rows build up across pages; this list is cleared before a filtered or reset reload so the
     * results start again from page one.
     */
    val list = ArrayList<Work.Body.WorkList>()
    override fun getLayout(): Int {
        return R.layout.worker_fragment
    }

    override fun init() {
        preferences = context.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        // Pairs with unregister in onDestroy; without it, onCategory and onEvent never receive
        // selections.
        EventBus.getDefault().register(this)
        getMessage()


    }

    private fun getMessage() {
        // The sec header is setMD5 of the same path that is passed to AskHead, so the two strings
        // must be changed together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/index"))
                .putKeyCode("page", page)
                .putKeyCode("pid", pid)
                .putKeyCode("cid", cid)
                .putKeyCode("aid", aid)
                .putKeyCode("sid", sid)
                .AskHead("c_api/Master/index", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("服务器连接失败~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, Work::class.java)
                        // rspCode 0 means success; 401 shows the server's own message; any other
                        // code shows a generic busy toast.
                        if (bean.header.rspCode == 0) {
                            is_next = bean.body.`is_next`
                            page = bean.body.next_page.toString()
                            // Each reply item is copied field by field into a new WorkList and
                            // appended after the rows of earlier pages.
                            bean.body.list.forEach {
                                list.add(
                                        Work.Body.WorkList(
                                                it.master_name,
                                                it.head_img,
                                                it.favorable_rate,
                                                it.master_id,
                                                it.service_count,
                                                it.`is_deposit`,
                                                it.deposit_money,
                                                it.service_class,
                                                it.service_city))

                            }


                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Work.Body.WorkList>(list, context, R.layout.home_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Work.Body.WorkList, position: Int) {
                                        view_holder.setText(R.id.home_item_title, item.master_name.toString())
                                        view_holder.setText(R.id.home_item_kind, item.service_class)
                                        view_holder.setText(R.id.home_item_adress, item.service_city)
                                        view_holder.glideimage(R.id.home_item_header, item.head_img, R.mipmap.worker_item_icon)
                                        // An is_deposit of 0 hides the deposit badge; any other
                                        // value shows it together with deposit_money.
                                        if (item.`is_deposit` == 0) {
                                            view_holder.setStatus(R.id.home_item_bao, View.GONE)

                                        } else {
                                            view_holder.setStatus(R.id.home_item_bao, View.VISIBLE)
                                                    .setText(R.id.home_item_money, item.deposit_money)

                                        }
                                        // For example, service_count 12 and favorable_rate "98%"
                                        // give "12次服务  好评率98%".
                                        view_holder.setText(R.id.home_item_good, item.service_count.toString() + "次服务  " + "好评率" + item.favorable_rate)
                                    }
                                }
                                view_layout.findViewById<ListView>(R.id.worker_list).setAdapter(adapter)

                            } else {
                                // The list already holds the old rows plus the new ones, so the
                                // adapter is handed the whole list and redrawn.
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()

                            }

                            // Set after every successful reply, so the worker_down text appears
                            // when the filtered result has no rows.
                            view_layout.findViewById<ListView>(R.id.worker_list).setEmptyView(view_layout.findViewById<TextView>(R.id.worker_down))
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }


                    }


                })
    }

    /**
     * Runs on the main thread; shows the chosen category name, stores its id as sid and reloads
     * from page one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCategory(header: WorkerHome) {
        view_layout.findViewById<TextView>(R.id.worker_kind).setText(header.name)
        sid = header.id.toString()
        post()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: List<Info>) {
        // Expects at least three entries, in the order pid, cid, aid; with fewer entries this
        // indexing throws. The label shows the name of the second entry.
        pid = event[0].id
        cid = event[1].id
        aid = event[2].id
        view_layout.findViewById<TextView>(R.id.worker_adress).setText(event[1].name)
        post()
    }

    /**
     * Clearing the list first matters; otherwise the newly filtered rows would be appended to the
     * rows of the old filter.
     */
    fun post() {
        list.clear()
        page = "1"
        getMessage()
    }

    override fun setListener() {

        // Restores all filters, paging and labels to their defaults, then reloads the first page.
        view_layout.findViewById<TextView>(R.id.fragment_again).setOnClickListener {
            view.findViewById<TextView>(R.id.worker_adress).setText("全国")
            view.findViewById<TextView>(R.id.worker_kind).setText("全部")
            pid = "0";
            cid = "0"
            aid = "0";
            page = "1";
            sid = "0";
            is_next = 0
            list.clear()
            getMessage()
        }


        // Both pickers are launched with "key" set to 0.
        view_layout.findViewById<RelativeLayout>(R.id.worker_city).setOnClickListener { startActivity<CityActivity>("key" to 0) }
        view_layout.findViewById<RelativeLayout>(R.id.worker_type).setOnClickListener { startActivity<CategoryActivity>("key" to 0) }
        view_layout.findViewById<ListView>(R.id.worker_list).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes list directly, which lines up with the adapter rows because
                // both use the same list; commit is synchronous, so the id is stored before the
                // details screen starts.
                editor?.putInt("master_id", list[position].master_id)?.commit()
                startActivity<DetailsActivity>()
            }


        })

        // load the next page when the list is scrolled to the bottom
        view_layout.findViewById<ListView>(R.id.worker_list).setOnScrollBottomListener(
                object : OnScrollBottom {
                    override fun scroll() {
                        if (is_next != 0) {
                            // cleared until the reply sets it, so a pending page is not requested twice
                            is_next = 0
                            getMessage()
                        }
                    }
                }

        )

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in init, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

}
