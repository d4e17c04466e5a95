/*
 * Builds the home screen from one request to "c_api/Index/index", sent with a "sec" header from
 * HttpUtil.setMD5. The response fills two job grids, a ViewFlipper of text lines and an
 * advertisement grid. Each is bound to a HomeBaseAdapter that is created on the first load and
 * refreshed on later loads. init calls getMessage, and setListener wires up the search box and
 * both job grids. Their clicks check the login flag that onResume reloads from preferences and
 * look up list1 or list2 by position, so those lists must stay in step with what the adapters
 * show.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Home
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.EasyIssueActivity
import com.jalrilor.jalrilor.mian.HardIssueActivity
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.mian.SearchActivity
import com.jalrilor.jalrilor.mian.ShowInformationActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.widget.CustomGridview
import org.jetbrains.anko.startActivity

/**
 * The suppression covers resources.getColorStateList(int), which CreatTextView uses.
 */
@Suppress("DEPRECATION")
class Home_Fragment : BaseFragment() {

    /**
     * Holds the jobs of service_list[0]. adapter1 renders it, and the home_grid1 click handler
     * indexes into it by position.
     */
    val list1 = ArrayList<Home.Body.ServiceList.Job>()
    /**
     * Holds the jobs of service_list[1], backing adapter2 and the home_grid2 click handler in the
     * same way.
     */
    val list2 = ArrayList<Home.Body.ServiceList.Job>()
    /**
     * These adapters stay null until the first successful response. Once one is set, its grid
     * already has it attached, so later loads only swap the data.
     */
    var adapter1: HomeBaseAdapter<Home.Body.ServiceList.Job>? = null
    var adapter2: HomeBaseAdapter<Home.Body.ServiceList.Job>? = null
    var gridAdapter: HomeBaseAdapter<Home.Body.AdvertiseList>? = null
    private var preferences: SharedPreferences? = null
    /**
     * Cached "login" flag from the "register" preferences, defaulting to false. It is re-read on
     * every onResume, so a login finished in another activity takes effect when the user comes
     * back.
     */
    private var login:Boolean = false

    override fun getLayout() = R.layout.home_fragment

    override fun init() {

        getMessage()

    }

    override fun onResume() {
        super.onResume()
        // Pairs with onPageEnd in onPause under the same page name, so the statistics span the
        // time the page is visible.
        StatService.onPageStart(activity, "运动界面");
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        login = preferences!!.getBoolean("login", false)
    }

    private fun getMessage() {
        // Empties both lists first, so a repeated call rebuilds them instead of appending
        // duplicate jobs.
        list1.clear()
        list2.clear()
        // The same path string is used both for the "sec" header value and for the request itself.
        val sec = HttpUtil.setMD5("c_api/Index/index")
        HttpUtil.putHead("sec", sec).AskHead("c_api/Index/index", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("服务器连接失败~")
            }

            override fun Success(content: String?) {
                val bean: Home = Gson().fromJson<Home>(content, Home::class.java)
                // rspCode 0 is the only success case. Any other code shows rspMsg as a toast and
                // leaves every grid as it was.
                if (bean.header.rspCode == 0) {
                    // Needs service_list to have at least two entries, or indexing throws. Entry 0
                    // fills the first grid and entry 1 the second. Each job is copied with only
                    // jid, jobName and app_icon_url.
                    for (child in bean.body.service_list[0].job) {         //第一屏
                        list1.add(Home.Body.ServiceList.Job(child.jid, child.jobName, child.app_icon_url))
                    }
                    for (child in bean.body.service_list[1].job) {
                        list2.add(Home.Body.ServiceList.Job(child.jid, child.jobName, child.app_icon_url))
                    }
                    // On the first response this creates the adapter and attaches it to
                    // home_grid1. Later responses hand the refilled list1 to setList and notify
                    // the grid.
                    if (adapter1 == null) {
                        adapter1 = object : HomeBaseAdapter<Home.Body.ServiceList.Job>(list1, context!!, R.layout.guide_item) {

                            override fun initialise(view_holder: ViewHolder, item: Home.Body.ServiceList.Job, position: Int) {
                                view_holder.setText(R.id.guide_check, item.jobName)
                                view_holder.glideimage(R.id.guide_icon, item.app_icon_url, R.mipmap.home_icon)
                            }
                        }
                        view_layout.findViewById<CustomGridview>(R.id.home_grid1).adapter = adapter1
                    } else {
                        adapter1?.setList(list1)
                        adapter1?.notifyDataSetChanged()
                    }

                    if (adapter2 == null) {
                        adapter2 = object : HomeBaseAdapter<Home.Body.ServiceList.Job>(list2, context!!, R.layout.guide_item) {
                            override fun initialise(view_holder: ViewHolder, item: Home.Body.ServiceList.Job, position: Int) {
                                view_holder.setText(R.id.guide_check, item.jobName)
                                view_holder.glideimage(R.id.guide_icon, item.app_icon_url, R.mipmap.home_icon)
                            }
                        }
                        view_layout.findViewById<CustomGridview>(R.id.home_grid2).adapter = adapter2
                    } else {
                        adapter2?.setList(list2)
                        adapter2?.notifyDataSetChanged()
                    }
                    // Lines are added only while the flipper is empty, so a repeat load does not
                    // stack a second copy of weihuo_radio.
                    if (view_layout.findViewById<ViewFlipper>(R.id.home_flipper).childCount == 0)
                        for (it in bean.body.weihuo_radio)
                            view_layout.findViewById<ViewFlipper>(R.id.home_flipper).addView(CreatTextView(it))


                    if (gridAdapter == null) {
                        // The advertisement adapter uses bean.body.advertisement directly, with no
                        // copy. A later load swaps in the new response's list through setList.
                        gridAdapter = object : HomeBaseAdapter<Home.Body.AdvertiseList>(bean.body.advertisement, context!!, R.layout.home_action_pager) {
                            override fun initialise(view_holder: ViewHolder, item: Home.Body.AdvertiseList, position: Int) {
                                view_holder.glideimage(R.id.home_action_icon, item.imgUrl, R.mipmap.home_image)
                                // Tapping an advertisement image opens ShowInformationActivity
                                // with the item's path under the "link" key.
                                view_holder.setClickListener(R.id.home_action_icon, View.OnClickListener { this@Home_Fragment.context!!.startActivity<ShowInformationActivity>("link" to item.path) })
                            }

                        }
                        view_layout.findViewById<CustomGridview>(R.id.home_down_grid).adapter = gridAdapter
                    } else {
                        gridAdapter?.setList(bean.body.advertisement)
                        gridAdapter?.notifyDataSetChanged()
                    }
                } else
                    showToast(bean.header.rspMsg)

            }

        })
    }

    /**
     * Builds one single-line, 13sp gray TextView for each flipper entry.
     */
    fun CreatTextView(it: String): TextView {
        val txt = TextView(context!!)
        txt.text = it
        txt.textSize = 13f
        txt.isSingleLine = true
        txt.setTextColor(resources.getColorStateList(R.color.case_gray))
        return txt
    }


    override fun setListener() {
        view_layout.findViewById<TextView>(R.id.home_search).setOnClickListener { context!!.startActivity<SearchActivity>() }

        // The login flag from the last onResume decides the outcome. A logged-in tap opens
        // EasyIssueActivity with type 0 plus the job name and jid. Otherwise the user is sent to
        // LoginPassActivity with a toast.
        view_layout.findViewById<CustomGridview>(R.id.home_grid1).setOnItemClickListener({ _, _, position, _ ->
            if (login) {
                context!!.startActivity<EasyIssueActivity>("type" to 0, "jobname" to list1[position].jobName, "jid" to list1[position].jid)
            } else {
                context!!.startActivity<LoginPassActivity>()
                showToast("请您先登录~")
            }
        })

        view_layout.findViewById<CustomGridview>(R.id.home_grid2).setOnItemClickListener({ _, _, position, _ ->
            if (login) {
                // This is the same login gate, but HardIssueActivity receives the jid under the
                // "ServiceId" key rather than "jid".
                context!!.startActivity<HardIssueActivity>("type" to 0, "jobname" to list2[position].jobName, "ServiceId" to list2[position].jid)
            } else {
                context!!.startActivity<LoginPassActivity>()
                showToast("请您先登录~")
            }
        })
    }

    override fun onPause() {
        super.onPause()
        StatService.onPageEnd(activity, "运动界面");
    }


}
