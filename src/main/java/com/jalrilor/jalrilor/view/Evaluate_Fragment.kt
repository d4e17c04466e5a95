/*
 * A fragment that only inflates evaluate_fragment; it does no setup and sets no listeners.
 */
package com.jalrilor.jalrilor.view

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment

class Evaluate_Fragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.evaluate_fragment

    override fun init() {
    }

    override fun setListener() {
    }
}
