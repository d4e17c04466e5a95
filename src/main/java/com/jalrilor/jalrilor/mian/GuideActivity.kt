/*
 * Shows the three guide pages in a swipeable pager backed by HomePageAdapter.
 */
package com.jalrilor.jalrilor.mian

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.HomePageAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.view.GuideFragment1
import com.jalrilor.jalrilor.view.GuideFragment2
import com.jalrilor.jalrilor.view.GuideFragment3
import kotlinx.android.synthetic.main.guide_activity.*

class GuideActivity : BaseActivity() {

    private var adapter: HomePageAdapter? = null

    override fun getLayout(): Int {
        // Steep runs as a side effect every time the base class asks for the layout, before the
        // layout id is returned.
        Steep()
        return R.layout.guide_activity
    }

    override fun init() {
        val list = arrayListOf<BaseFragment>(
            GuideFragment1(),
            GuideFragment2(),
            GuideFragment3()
        )
        // The first call creates and attaches the adapter; a later call reuses it, swaps in the
        // new fragment list and notifies the pager.
        if (adapter == null) {
            adapter = HomePageAdapter(list, supportFragmentManager)
            guide_viewpager.adapter = adapter
        } else {
            adapter?.list = list
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setListener() {
    }

}
