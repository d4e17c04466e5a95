/*
 * Shows the logged-in profile layout; init and setListener are empty, so it adds no behaviour.
 */
package com.jalrilor.jalrilor.view

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment

public class MeAfter_Fragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.me_login_after
    }

    override fun init() {

    }

    override fun setListener() {

    }
}
