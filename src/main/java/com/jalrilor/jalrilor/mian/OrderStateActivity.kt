/*
 * Shows the user's orders as six pages in a view pager under a fixed tab strip, and picks the
 * opening page from the launching intent. init builds the fragment list, then attaches or
 * refreshes the HomePageAdapter, then binds the tabs, then selects a page. Tab titles are added in
 * the same order as the fragments, so tab i matches page i.
 */
package com.jalrilor.jalrilor.mian

import android.support.design.widget.TabLayout
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.HomePageAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.view.All_Fragment
import com.jalrilor.jalrilor.view.Evaluate_Fragment
import com.jalrilor.jalrilor.view.Hire_Fragment
import com.jalrilor.jalrilor.view.Refund_Fragment
import com.jalrilor.jalrilor.view.See_Fragment
import com.jalrilor.jalrilor.view.Service_Fragment
import kotlinx.android.synthetic.main.orderstate_activcity.*

class OrderStateActivity: BaseActivity() {
    private  var adapter:HomePageAdapter?= null
    private  var key=-1
    override fun getLayout(): Int {
        return R.layout.orderstate_activcity
    }

    override fun init() {
        showActionBar("我的订单","")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.home_style)
        var list = arrayListOf<BaseFragment>(All_Fragment(),Hire_Fragment(),Service_Fragment(),See_Fragment(),
                Evaluate_Fragment(),Refund_Fragment())
        // Only the first call creates the adapter. A later call swaps in the new list and notifies
        // it, so the pager keeps the same adapter instance.
        if (adapter==null) {
            adapter= HomePageAdapter(list,supportFragmentManager)
            state_viewpager.adapter=adapter  }else{
            adapter?.list = list
            adapter?.notifyDataSetChanged() }
        order_tab.setTabMode(TabLayout.MODE_FIXED)
        order_tab.setupWithViewPager(state_viewpager)
        // Clears the tabs built by setupWithViewPager, so the six titled tabs below are the only
        // ones, in fragment order.
        order_tab.removeAllTabs()
        var title= arrayListOf("全部","待雇佣","服务中","待验收","待评价","退款")
        order_tab.addTab(order_tab.newTab().setText(title[0]))
        order_tab.addTab(order_tab.newTab().setText(title[1]))
        order_tab.addTab(order_tab.newTab().setText(title[2]))
        order_tab.addTab(order_tab.newTab().setText(title[3]))
        order_tab.addTab(order_tab.newTab().setText(title[4]))
        order_tab.addTab(order_tab.newTab().setText(title[5]))
        // Extras are checked in this order: "keyes" equal to "0" opens page 0; otherwise "value"
        // equal to "0" opens page 4; otherwise the int "key" plus one is used. With no extras, key
        // defaults to 0 and page 1 opens; key 2 opens page 3.
        if (intent.getStringExtra("keyes")=="0") {
            state_viewpager.setCurrentItem(0)
        }else if (intent.getStringExtra("value")=="0"){
            state_viewpager.setCurrentItem(4)//跳转至待评价
        }else {
            key=intent.getIntExtra("key",0)
            state_viewpager.setCurrentItem(key+1)
        }
    }


    override fun setListener() {



    }
}
