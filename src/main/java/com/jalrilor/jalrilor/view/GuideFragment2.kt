/*
 * A fragment that only inflates guide_fragment2; it does no setup and sets no listeners.
 */
package com.jalrilor.jalrilor.view

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment

class GuideFragment2 : BaseFragment() {
    override fun getLayout(): Int = R.layout.guide_fragment2

    override fun init() {
    }

    override fun setListener() {
    }
}
