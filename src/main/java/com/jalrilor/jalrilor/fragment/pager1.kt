/*
 * Shows the pager1 layout with no setup and no listeners.
 */
package com.jalrilor.jalrilor.fragment

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment

class pager1 : BaseFragment() {
    override fun getLayout() = R.layout.pager1

    override fun init() {
    }

    override fun setListener() {
    }
}
