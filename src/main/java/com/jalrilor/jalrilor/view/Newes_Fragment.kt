/*
 * Hosts six order-status pages in a non-swipeable pager under a tab strip, and keeps count badges
 * on the first three tabs in step with the server. init builds the page list and adapter, links
 * the tab strip to the pager, then rebuilds the tabs through changeDruk using the stored counts.
 * Every onResume calls getNumber, which fetches the counts, stores them in the three fields, calls
 * changeDruk again and then posts "num" on the default EventBus. The refund button opens the
 * refund list screen.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.NumberInfo
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.HomePageAdapter
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.mian.RefundListActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.widget.NoScrollViewPager

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class Newes_Fragment : BaseFragment() {
    /**
     * Badge counts for the first three tabs; changeDruk shows them and each successful getNumber
     * response overwrites them.
     */
    private var in_service_num=0
    private var wait_accept_num=0
    private var wait_hire_num=1
    private var adapter: HomePageAdapter? = null
    private var preferences: SharedPreferences? = null
    override fun getLayout(): Int {
        return R.layout.newes_fragment
    }

    /**
     * On a repeat init the existing adapter keeps its fragment manager and only takes the new
     * six-page list; the page order here must match the tab order built in changeDruk, so tab i
     * still stands for page i.
     */
    override fun init() {

        val fragment = arrayListOf<Fragment>(HireFragment(), ServiceFragment(),
                SeeFragment(), SuccessFragment(), CloseFragment(), CancelFragment())
        if (adapter == null) {
            adapter = HomePageAdapter(fragment, activity.supportFragmentManager)
            view_layout?.findViewById<NoScrollViewPager>(R.id.order_viewpager)?.adapter = adapter
        } else {
            adapter?.setList(fragment)
            adapter?.notifyDataSetChanged()
        }
        view_layout?.findViewById<TabLayout>(R.id.work_soll)
                ?.setupWithViewPager(view_layout?.findViewById<NoScrollViewPager>(R.id.order_viewpager))
        // Replaces the tabs that setupWithViewPager just generated with custom ones, using the
        // current field values so badges appear before the count request returns.
        changeDruk(wait_hire_num,in_service_num,wait_accept_num)

    }
    /**
     * Rebuilds the tab strip from scratch in page order: three tabs with a custom view holding a
     * title and a red count label, then three plain text tabs. A count of zero hides its label;
     * otherwise the label shows the matching field, and both callers pass the fields themselves,
     * so visibility and text agree. Starting with removeAllTabs means repeat calls never stack
     * duplicate tabs.
     */
    private fun changeDruk(wait_hire_num: Int, in_service_num: Int, wait_accept_num: Int) {
        view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.removeAllTabs()
        val tab = view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.newTab()
        tab.setCustomView(R.layout.newes_tab)
        val tv_tab_title = tab.customView?.findViewById<TextView>(R.id.tv_tab_title)
        val iv_tab_red = tab.customView?.findViewById<TextView>(R.id.iv_tab_red)
        tv_tab_title?.text = "待雇佣"
        if (wait_hire_num == 0) {
            iv_tab_red?.visibility = View.GONE
        } else {
            iv_tab_red?.text = this.wait_hire_num.toString()
        }
        view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.addTab(tab)
        val tab11 = view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.newTab()
        tab11.setCustomView(R.layout.newes_tab1)
        val tv_tab_title1 = tab11.customView?.findViewById<TextView>(R.id.tv_tab_title1)
        val iv_tab_red1 = tab11.customView?.findViewById<TextView>(R.id.iv_tab_red1)
        tv_tab_title1?.text = "服务中"
        if (in_service_num == 0) {
            iv_tab_red1?.visibility = View.GONE
        } else {
            iv_tab_red1?.text = this.in_service_num.toString()
        }
        view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.addTab(tab11)
        val tab21 = view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.newTab()
        tab21.setCustomView(R.layout.newes_tab2)
        val tv_tab_title2 = tab21.customView?.findViewById<TextView>(R.id.tv_tab_title2)
        val iv_tab_red2 = tab21.customView?.findViewById<TextView>(R.id.iv_tab_red2)
        tv_tab_title2?.text = "待验收"
        if (wait_accept_num == 0) {
            iv_tab_red2?.visibility = View.GONE
        } else {
            iv_tab_red2?.text = this.wait_accept_num.toString()
        }
        view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.addTab(tab21)
        // The last three statuses carry no count, so they get text-only tabs.
        view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.addTab(view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.newTab().setText("交易成功"))
        view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.addTab(view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.newTab().setText("交易关闭"))
        view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.addTab(view_layout?.findViewById<TabLayout>(R.id.work_soll)!!.newTab().setText("已取消"))
    }

    override fun onResume() {
        super.onResume()
        getNumber()
    }

    /**
     * Reads the access token saved in the register preferences (empty if absent) and asks the
     * order-count endpoint, with a sec header made by HttpUtil.setMD5 from the endpoint path.
     */
    private fun getNumber() {
        preferences = context.getSharedPreferences("register", Context.MODE_PRIVATE)
        val acees = preferences?.getString("access_token", "")
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/getOrderInfoNum"))
                .putKeyCode("access_token", acees!!)
                .AskHead("c_api/Order/getOrderInfoNum", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val body = Gson().fromJson(content, NumberInfo::class.java)
                        // Only rspCode 0 updates the counts; any other code leaves the fields and
                        // tabs as they were and shows no message.
                        if (body.header.rspCode==0){
                            wait_hire_num = body.body.wait_hire_num
                            in_service_num = body.body.in_service_num
                            wait_accept_num = body.body.wait_accept_num
                            changeDruk(wait_hire_num, in_service_num, wait_accept_num)
                            // Posted only after the tabs have been rebuilt with the fresh counts.
                            EventBus.getDefault().post("num")
                        }
                    }

                    // A failed request keeps the old counts and only shows a toast.
                    override fun Error(e: String?) {
                        showToast("服务器连接失败~")
                    }
                })
    }

    override fun setListener() {
        view_layout?.findViewById<TextView>(R.id.work_refund)?.setOnClickListener {
            AnkoInternals.internalStartActivity(context, RefundListActivity::class.java, arrayOf())
        }
    }

}
