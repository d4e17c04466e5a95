/*
 * Shows the name and ID number that PresonDataActivity passes as the "name" and "card" extras
 * after a successful certification request.
 */
package com.jalrilor.jalrilor.mian

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.preson_second.*

class PresonSecondActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.preson_second
    override fun init() {
        showActionBar("个人认证", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        // A missing extra gives null, which the text view shows as empty.
        val name=intent.getStringExtra("name")
        val card=intent.getStringExtra("card")
        preson_second_name.text =name
        preson_second_card.text=card
    }

    override fun setListener() {

    }
}
