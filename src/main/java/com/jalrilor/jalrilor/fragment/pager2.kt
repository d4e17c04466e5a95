/*
 * Shows the pager2 layout with no setup and no listeners.
 */
package com.jalrilor.jalrilor.fragment

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment

class pager2 : BaseFragment() {
    override fun getLayout() = R.layout.pager2

    override fun init() {
    }

    override fun setListener() {

    }
}
