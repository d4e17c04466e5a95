package com.jalrilor.jalrilor.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/** Pages of fragments for a ViewPager. */
class BasePagerAdapter(fm: FragmentManager, private var list: List<Fragment>) : FragmentPagerAdapter(fm) {
    fun setList(list: List<Fragment>) {
        this.list = list
    }

    override fun getItem(position: Int): Fragment = list[position]

    override fun getCount(): Int = list.size
}
