/*
 * Hosts the history and collection fragments in a ViewPager with a tab strip, in that order.
 */
package com.jalrilor.jalrilor.mian

import android.support.v4.app.Fragment

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.HomePageAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.fragment.CollectFragment
import com.jalrilor.jalrilor.fragment.HistoryFragment
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.worker_manage.*

class WorkerManageActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.worker_manage

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.all_bules)
        showActionBar("我的师傅","")
        val fragment=arrayListOf<Fragment>(HistoryFragment(), CollectFragment())
        if (adapter==null){
            adapter= HomePageAdapter(fragment,supportFragmentManager)
            worker_viewpager.adapter=adapter
        }else{
            adapter?.list = fragment
            adapter?.notifyDataSetChanged()
        }
        // Linking the pager first and then rebuilding the tabs from title makes the labels come
        // from title, so its order must match the fragment list.
        worker_tab.setupWithViewPager(worker_viewpager)
        worker_tab.removeAllTabs()
        title.forEach {
            worker_tab.addTab(worker_tab.newTab().setText(it))
        }
    }

    override fun setListener() {
    }
    // Starts null, so init on a new instance always takes the branch that creates and attaches the
    // adapter.
    private var adapter: HomePageAdapter? =null
    private val title= arrayListOf("历史服务","我的收藏")
}
