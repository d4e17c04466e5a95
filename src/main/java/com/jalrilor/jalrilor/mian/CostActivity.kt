/*
 * Lets the user add an extra amount to an existing order. init shows the order number, service
 * kind and current price from string extras and keeps the "offername" extra for later. setListener
 * attaches http to the button. http checks the amount field and then the remark field, and only
 * when both are filled does it open PaymentActivity with them and close this screen.
 */
package com.jalrilor.jalrilor.mian

import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.common.StatusBarUtils

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

//增加金额
class CostActivity : BaseActivity() {
    /**
     * Filled in init and read only in http, where it is forwarded to the payment screen.
     */
    private var offername=""
    override fun getLayout(): Int {
        return R.layout.cost_activity
    }

    override fun init() {
        showActionBar("增加金额","");
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style);
        val id = intent.getStringExtra("orderNo");
        val kind = intent.getStringExtra("orderService");
        val money = intent.getStringExtra("orderPrice");
        offername = intent.getStringExtra("offername");
        find<TextView>(R.id.cost_number).text=id;
        find<TextView>(R.id.cost_kind).text=kind;
        find<TextView>(R.id.cost_money).text=money;
    }

    override fun setListener() {
        find<Button>(R.id.refundshow_button).setOnClickListener {
            http();
        }
    }

    private fun http() {
           // The amount is checked before the remark, so when both are empty only the amount
           // prompt appears.
           if (find<EditText>(R.id.cost_pay).text.toString()==""){
                 showToast("请输入您的加价金额");
           }else if (find<EditText>(R.id.cost_message).text.toString()==""){
               showToast("请输入信息备注");
           }else{
               // The "pay" marker is passed along with the other values, and "kind" is read back
               // from the TextView that init filled from orderService.
               startActivity<PaymentActivity>(
                       "pay" to "pay",
                       "price" to find<EditText>(R.id.cost_pay).text.toString(),
                       "remark" to find<EditText>(R.id.cost_message).text.toString(),
                       "offername" to offername,
                       "kind" to find<TextView>(R.id.cost_kind).text
               );
               // This screen is closed, so going back from PaymentActivity does not return to the
               // amount form.
               finish();
           }
    }
}
