/*
 * Serves a fixed list of fragments to a ViewPager; getItem returns the stored instance for each
 * page, and saveState reports no saved state.
 */
package com.jalrilor.jalrilor.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class HomePageAdapter(var list: List<Fragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun saveState(): Nothing? {
        return null
    }

}
