/*
 * Shows two pickup-address pages, a warehouse page and a logistics page, in a pager under a fixed
 * tab strip. init sets the status bar and action bar, builds the two fragments, attaches a new
 * adapter or refreshes the existing one, links the tabs to the pager, and then replaces the tab
 * labels.
 */
package com.jalrilor.jalrilor.mian

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BasePagerAdapter
import com.jalrilor.jalrilor.fragment.Logistics_Fragment
import com.jalrilor.jalrilor.fragment.Warehouse_Fragment
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.NoScrollViewPager
import kotlinx.android.synthetic.main.delivery_activity.*

class DeliveryAdressActivity : BaseActivity() {

    private var adapter: BasePagerAdapter? = null

    override fun setListener() {
    }

    override fun getLayout(): Int {
       return R.layout.delivery_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("选择提货地址", "")
        var list:ArrayList<Fragment> = arrayListOf(Warehouse_Fragment(),Logistics_Fragment())
        // The adapter is created only once; a later init call reuses it with the new fragment
        // list.
        if (adapter == null){
            adapter = BasePagerAdapter(supportFragmentManager, list)
            delivery_viewpager.adapter = adapter
        }
        else
        {
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
        delivery_tab.tabMode = TabLayout.MODE_FIXED
        delivery_tab.setupWithViewPager(delivery_viewpager)
        // setupWithViewPager fills the tabs from the adapter, so they are cleared and re-added
        // with fixed titles; title 0 labels the warehouse page and title 1 the logistics page,
        // matching the fragment order.
        delivery_tab.removeAllTabs()
        var title:ArrayList<String> = arrayListOf("仓库提货","物流提货")
        delivery_tab.addTab(delivery_tab.newTab().setText(title[0]))
        delivery_tab.addTab(delivery_tab.newTab().setText(title[1]))
    }
}
