/*
 * Collects a logistics pickup form (arrival choice and date, carrier name and number, package
 * count, optional advance-paid freight, pickup region, street and phone), then posts it on
 * EventBus and closes the host activity. init restores the last submitted form from the "register"
 * preferences. setListener wires the radio groups to the is_arrival and is_other_pay fields, and
 * wires the buttons to the date picker, CityActivity and post(). post() validates the fields in a
 * fixed order, and eventArrival builds an EventAdress that is both broadcast and saved as JSON for
 * the next restore. onEvent fills the region text from a posted List<Info>.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.EventAdress
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.mian.CityActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.WeekUtil
import com.jalrilor.jalrilor.widget.ApplyDialogUtil
import com.jalrilor.jalrilor.widget.ConfirmDialog
import com.jalrilor.jalrilor.widget.CustomDatePicker
import com.jalrilor.jalrilor.widget.ForbidEmojiEditText

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find
import org.jetbrains.anko.support.v4.startActivity

class Logistics_Fragment : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.logistics_fragment
    }

   private var customDatePicker: CustomDatePicker? = null
    private var editor: SharedPreferences.Editor? = null
    private var preferences: SharedPreferences? = null
    /**
     * 1 when the advance-payment radio (logistics_box3) is selected and 0 otherwise; written to
     * EventAdress and checked by post().
     */
    private var is_other_pay: Int = 0
    /**
     * city, area and county hold the three names from the last onEvent call; only their joined
     * text in logistics_adress is read back.
     */
    private var city: String = ""
    private var area: String = ""
    private var county: String = ""
    /**
     * 2 means no arrival option chosen yet, which post() rejects first; 0 is logistics_box2 (shows
     * the date row) and 1 is logistics_box1.
     */
    private var is_arrival: Int = 2
    /**
     * Only the date part of the picker result, without the weekday suffix shown on screen.
     */
    private var arrival_time: String = ""
    private lateinit  var clickutil: ClickUtils

    /**
     * The subscription registered here is released in onDestroy, and the date picker must exist
     * before the restored form can be shown.
     */
    override fun init() {
        EventBus.getDefault().register(this)
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        initDatePicker()

        var logistics = preferences?.getString("logistics", "")
        // An empty string means nothing has been saved yet, so the form keeps its defaults.
        if (logistics != ""){
            var gson = Gson()
            var bean = gson.fromJson(logistics, EventAdress::class.java)
            // Sets the fields directly as well as checking the radio buttons, so the values do not
            // rely on the change listeners firing. A stored value other than 0 or 1 checks neither
            // button but is still copied into is_arrival.
            is_arrival = bean.is_arrival
            if (bean.is_arrival == 0){
                view_layout.find<RadioButton>(R.id.logistics_box2).isChecked = true
                view_layout.find<LinearLayout>(R.id.logistics_time_lin).visibility = View.VISIBLE
                view_layout.find<TextView>(R.id.logistics_time).text = bean.arrival_time
                arrival_time = bean.arrival_time
            }else if (bean.is_arrival == 1){
                view_layout.find<RadioButton>(R.id.logistics_box1).isChecked = true
            }
            view_layout.find<ForbidEmojiEditText>(R.id.logistics_name).setText(bean.logistics_name)
            view_layout.find<EditText>(R.id.logistics_no).setText(bean.logistics_no)
            view_layout.find<EditText>(R.id.packages_num).setText(bean.packages_num)
            // is_other_pay stays 0 unless the saved value is 1, and the price row is only revealed
            // in that case.
            if (bean.is_other_pay == 1){
                is_other_pay = 1
                view_layout.find<RadioButton>(R.id.logistics_box3).isChecked = true
                view_layout.find<LinearLayout>(R.id.logistics_delivery_lin).visibility = View.VISIBLE
                view_layout.find<EditText>(R.id.other_pay_price).setText(bean.other_pay_price)
            }
            view_layout.find<TextView>(R.id.logistics_adress).text = bean.pickup_city
            view_layout.find<ForbidEmojiEditText>(R.id.logistics_street).setText(bean.pickup_city_other)
            view_layout.find<EditText>(R.id.editText2).setText(bean.pickup_phone)
        }
        clickutil = ClickUtils()
    }

    /**
     * Dates can be picked from now up to the fixed end bound, and the time-of-day part is hidden.
     */
    private fun initDatePicker(){
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val now = sdf.format(Date())
        customDatePicker = CustomDatePicker(context, CustomDatePicker.ResultHandler { time ->
            view_layout.find<TextView>(R.id.logistics_time).text = time.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] + WeekUtil.getWeek(time.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
            arrival_time = time.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        }, now, "2045-01-01 00:00")
        customDatePicker!!.showSpecificTime(false)
        customDatePicker!!.setIsLoop(false)
    }

    override fun setListener() {
        view_layout.find<Button>(R.id.logistics_button).setOnClickListener {
            // Every clickable view here acts only when ClickUtils.isFastDoubleClick() returns
            // true.
            if (clickutil.isFastDoubleClick()) {
                if (view_layout.find<RadioButton>(R.id.logistics_box3).isChecked) {
                    val dialog = ApplyDialogUtil(activity, "垫付费用提醒", "此订单您选择了需要师傅帮您垫付" + view_layout.find<EditText>(R.id.other_pay_price).text + "元物流费用，无论是“师傅报价”还是“您来定价”都将包含此费用。", "我知道了")
                    dialog.show()
                    // With advance payment chosen, post() runs only from the dialog's doCancel
                    // callback, after it is dismissed.
                    dialog.setClicklistener(object : ApplyDialogUtil.ClickListenerInterface {
                        override fun doCancel() {
                            dialog.dismiss()
                            post()
                        }
                    })
                } else {
                    post()
                }
            }
        }

        view_layout.find<TextView>(R.id.logistics_adress).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Only opens the region picker; logistics_adress is filled later by onEvent.
                startActivity<CityActivity>("key" to 1)
            }

        }

        // The else branches leave the fields untouched, for example when the group's check is
        // cleared.
        view_layout.find<RadioGroup>(R.id.logistics_rg1).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.logistics_box2 -> {
                    view_layout.find<LinearLayout>(R.id.logistics_time_lin).visibility = View.VISIBLE
                    is_arrival = 0
                }
                R.id.logistics_box1 -> {
                    view_layout.find<LinearLayout>(R.id.logistics_time_lin).visibility = View.GONE
                    is_arrival = 1

                } else -> {

            }
            }
        }
        view_layout.find<RadioGroup>(R.id.logistics_rg2).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.logistics_box4 -> {
                    view_layout.find<LinearLayout>(R.id.logistics_delivery_lin).visibility = View.GONE
                    is_other_pay = 0
                }
                R.id.logistics_box3-> {
                    view_layout.find<LinearLayout>(R.id.logistics_delivery_lin).visibility = View.VISIBLE
                    is_other_pay = 1
                } else -> {

            }
            }
        }
        view_layout.find<TextView>(R.id.logistics_time).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                val now = sdf.format(Date())
                // The picker is reopened with the current time each time it is shown.
                if (customDatePicker != null) {
                    customDatePicker!!.show(now)
                }
            }
        }
    }


    /**
     * The checks run in order and show only the first failing message, so each error has to be
     * fixed before the next one is reported.
     */
    fun post() {
        if (is_arrival == 2){
            showToast("请选择是否到货~")
        }else if (is_arrival == 0 && view_layout.find<TextView>(R.id.logistics_time).text.toString() == ""){
            showToast("请选择到货时间~")
        }else if (view_layout.find<EditText>(R.id.packages_num).text.toString() == "" || view_layout.find<EditText>(R.id.packages_num).text.toString().toInt() <= 0) {
            showToast("请填写正确的包装件数~")
        }else if (is_other_pay == 1 && (view_layout.find<EditText>(R.id.other_pay_price).text.toString() == "" || (view_layout.find<EditText>(R.id.other_pay_price).text.toString().toDoubleOrNull() ?: 0.0) == 0.0)) {
            showToast("请填写正确的代付金额~")
        }else if (view_layout.find<TextView>(R.id.logistics_adress).text.toString() == "") {
            showToast("请选择提货城市~")
        }else if (view_layout.find<EditText>(R.id.editText2).length() != 11){
            showToast("请填写11位提货电话~")
        }else if (view_layout.find<ForbidEmojiEditText>(R.id.logistics_street).text.toString() == "") {
            showToast("请填写详细提货地址~")
        }else{
            // The address is the region text followed directly by the street text, with no
            // separator.
            val pickup_address = view_layout.find<TextView>(R.id.logistics_adress).text.toString() + view_layout.find<ForbidEmojiEditText>(R.id.logistics_street).text.toString()

            if (pickup_address == "") {
                val dialog = ConfirmDialog(context, "温馨提示", "您没有填写物流提货地址，师傅报价时将按物流提货点到客户家30公里服务价格计算费用！若实际距离大于30公里 ，您需要给师傅适当增加服务费用！", "取消", "确定")
                dialog.show()
                dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
                    override fun doConfirm() {
                        eventArrival(pickup_address)
                        dialog.dismiss()
                    }

                    override fun doCancel() {
                        dialog.dismiss()
                    }
                })
            } else {
                eventArrival(pickup_address)
            }
        }
    }

    /**
     * The first two constructor arguments are passed as 0. The field order matches what init reads
     * back from the saved JSON.
     */
    private fun eventArrival(pickup_address: String) {
        val str = EventAdress(0,0,is_arrival, arrival_time, view_layout.find<ForbidEmojiEditText>(R.id.logistics_name).text.toString(), view_layout.find<EditText>(R.id.logistics_no).text.toString(), view_layout.find<EditText>(R.id.packages_num).text.toString(), is_other_pay, view_layout.find<EditText>(R.id.other_pay_price).text.toString(), pickup_address, view_layout.find<EditText>(R.id.editText2).text.toString(),view_layout.find<TextView>(R.id.logistics_adress).text.toString(),view_layout.find<ForbidEmojiEditText>(R.id.logistics_street).text.toString())
        // The event is posted before finish(), so subscribers receive it while this fragment's
        // activity is still alive.
        EventBus.getDefault().post(str)
        val gson = Gson()
        val str1 = gson.toJson(str)
        // The JSON saved under "logistics" is what init restores the next time the form opens.
        editor?.putString("logistics", str1)?.apply { commit() }
        activity!!.finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: List<Info>) {
        city = event[0].name
        area = event[1].name
        county = event[2].name
        view_layout.find<TextView>(R.id.logistics_adress).text = city + area + county
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
