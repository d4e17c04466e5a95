/*
 * Shows the paid amount passed in the "money" extra and closes when its button is tapped. Steep()
 * runs inside getLayout, before the layout id is returned.
 */
package com.jalrilor.jalrilor.mian

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import kotlinx.android.synthetic.main.paysuccess_activity.*

class PaySuccessActivity: BaseActivity() {
    override fun getLayout(): Int {
        Steep()
        return R.layout.paysuccess_activity
    }

    override fun init() {
       pay_pay.text= intent.getStringExtra("money")


    }

    override fun setListener() {
        pay_button.setOnClickListener {
           finish()

        }

    }

}
