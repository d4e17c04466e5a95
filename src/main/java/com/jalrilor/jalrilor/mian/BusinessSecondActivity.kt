/*
 * Shows a confirmation page after a certification request is accepted, displaying the company name
 * and tax number that BusinessActivity sent.
 */
package com.jalrilor.jalrilor.mian

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.business_second.*

class BusinessSecondActivity : BaseActivity() {
    override fun getLayout()= R.layout.business_second
    override fun init() {
        showActionBar("商家认证","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        // These keys match the extras BusinessActivity passes on a successful submit.
        val name = intent.getStringExtra("name")
        val no = intent.getStringExtra("no")
        business_second_name.text = name
        business_second_no.text = no
    }
    override fun setListener() {}
}
