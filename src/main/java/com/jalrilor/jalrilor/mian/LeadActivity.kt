/*
 * Hosts three fixed fragments, pager1 to pager3, in a ViewPager through HomePageAdapter.
 */
package com.jalrilor.jalrilor.mian

import android.support.v4.view.ViewPager
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.HomePageAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.fragment.pager1
import com.jalrilor.jalrilor.fragment.pager2
import com.jalrilor.jalrilor.fragment.pager3

class LeadActivity: BaseActivity() {
    private var adapter: HomePageAdapter?=null
    override fun getLayout(): Int {
        // Steep() runs from getLayout, so it takes effect at whatever point BaseActivity asks for
        // the layout.
        Steep()
        return R.layout.lead_activity
    }

    override fun init() {
        val list = arrayListOf<BaseFragment>(pager1(),pager2(),pager3())
        // On the first init the adapter is null, so it is created and bound to the pager. If init
        // runs again on this instance, the existing adapter receives the new fragment list
        // instead.
        if (adapter==null){
            adapter = HomePageAdapter(list,supportFragmentManager)
            findViewById<ViewPager>(R.id.lead_viewpager).adapter = adapter
        }else{
            adapter?.list = list
            adapter?.notifyDataSetChanged()
        }

    }

    override fun setListener() {

    }

}
