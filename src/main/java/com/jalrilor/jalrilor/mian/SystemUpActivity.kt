/*
 * Shows an upgrade notice with the time taken from the launching intent's "servicing_time" extra.
 */
package com.jalrilor.jalrilor.mian

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity

import kotlinx.android.synthetic.main.systemup_activity.*

class SystemUpActivity : BaseActivity() {
    override fun getLayout(): Int {
        Steep()
        return R.layout.systemup_activity
    }

    override fun init() {
        // If the extra is absent, getStringExtra returns null and the concatenation shows "null".
        val servicing_time = intent.getStringExtra("servicing_time")
        system_up.setText("升级公告时间" + servicing_time)
    }

    override fun setListener() {

    }
}
