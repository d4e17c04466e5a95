/*
 * Collects logistics pickup details in a form and checks them in a fixed order. When the checks
 * pass, it posts them over EventBus as an EventAdress, saves them as JSON under "logistics" in the
 * "register" preferences, and finishes the activity. init registers with EventBus, builds the date
 * picker and refills the form from any saved JSON. setListener wires the two radio groups, which
 * keep is_arrival and is_other_pay in step with the sections they show or hide. The city field
 * starts CityActivity, the chosen place names come back through onEvent, and onDestroy
 * unregisters.
 */
package com.jalrilor.jalrilor.view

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
import com.jalrilor.jalrilor.util.WeekUtil
import com.jalrilor.jalrilor.widget.ConfirmDialog
import com.jalrilor.jalrilor.widget.CustomDatePicker

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class Logistics_Fragment : BaseFragment() {
    private var editor: SharedPreferences.Editor? = null
    private var customDatePicker: CustomDatePicker? = null
    /**
     * Set to 1 by logistics_box3 and to 0 by logistics_box4. While it is 1, post() also requires
     * other_pay_price.
     */
    private var is_other_pay: Int = 0
    /**
     * city, area and county come from the first three Info names in onEvent, and their
     * concatenation becomes the logistics_adress text.
     */
    private var city: String = ""
    private var area: String = ""
    private var county: String = ""
    /**
     * The value 2 means no arrival choice has been made yet, and post() rejects it. 0
     * (logistics_box2) shows the time row and needs a date, and 1 (logistics_box1) hides that row.
     */
    private var is_arrival: Int = 2
    /**
     * Holds only the yyyy-MM-dd part of the picked time. It is set by the picker callback or
     * restored from the saved JSON.
     */
    private var arrival_time: String = ""
    private var preferences: SharedPreferences? = null
    override fun getLayout(): Int = R.layout.logistics_fragment
    override fun init() {
        EventBus.getDefault().register(this)
        // eventArrival writes through this same file and editor, so the next time the form opens
        // it is refilled here.
        preferences = context!!.getSharedPreferences("register", 0)
        editor = preferences?.edit()
        initDatePicker()
        val string = preferences?.getString("logistics", "")
        // An empty string means nothing has been saved yet. Otherwise the stored JSON is parsed
        // back into an EventAdress and pushed into the views.
        if (string != ""){
            val eventAdress = Gson().fromJson(string, EventAdress::class.java)
            is_arrival = eventAdress.is_arrival()
            // Mirrors the radio listener: 0 checks box2 and restores the saved time, and 1 checks
            // box1. Any other value leaves both buttons unchecked.
            if (eventAdress.is_arrival() == 0){
                view_layout.findViewById<RadioButton>(R.id.logistics_box2).setChecked(true)
                view_layout.findViewById<LinearLayout>(R.id.logistics_time_lin).visibility = View.VISIBLE
                view_layout.findViewById<TextView>(R.id.logistics_time).text = eventAdress.arrival_time
                arrival_time = eventAdress.arrival_time
            }else if (eventAdress.is_arrival() == 1){
                view_layout.findViewById<RadioButton>(R.id.logistics_box1).setChecked(true)
            }
            view_layout.findViewById<EditText>(R.id.logistics_name).setText(eventAdress.logistics_name)
            view_layout.findViewById<EditText>(R.id.logistics_no).setText(eventAdress.logistics_no)
            view_layout.findViewById<EditText>(R.id.packages_num).setText(eventAdress.packages_num)
            // Only the value 1 restores the other-pay choice and its amount. Otherwise
            // is_other_pay keeps its default of 0.
            if (eventAdress.is_other_pay() == 1){
                is_other_pay = 1
                view_layout.findViewById<RadioButton>(R.id.logistics_box3).setChecked(true)
                view_layout.findViewById<LinearLayout>(R.id.logistics_delivery_lin).visibility = View.VISIBLE
                view_layout.findViewById<EditText>(R.id.other_pay_price).setText(eventAdress.other_pay_price)
            }
            view_layout.findViewById<EditText>(R.id.logistics_street).setText(eventAdress.pickup_address)
            view_layout.findViewById<EditText>(R.id.editText2).setText(eventAdress.pickup_phone)
        }

    }

    /**
     * The picker is built once, with a range from the current minute to a fixed end value.
     * Time-of-day selection is off and the wheels do not loop.
     */
    private fun initDatePicker() {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val currentTime = formatter.format(Date())
        customDatePicker = CustomDatePicker(context, object : CustomDatePicker.ResultHandler {
            // Token 0 of the space split is the yyyy-MM-dd part of the picker's "yyyy-MM-dd HH:mm"
            // string. The label gets that date followed by the WeekUtil suffix, while arrival_time
            // keeps the bare date that eventArrival sends.
            override fun handle(time: String) {
            // only the date part is kept, shown together with its weekday
            view_layout.findViewById<TextView>(R.id.logistics_time).text = time.split(" ".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[0] +
                    WeekUtil.getWeek(time.split(" ".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[0])
                arrival_time = time.split(" ".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[0]
                    arrival_time
                }
            }, currentTime, "2045-01-01 00:00")
        customDatePicker!!.showSpecificTime(false)
        customDatePicker!!.setIsLoop(false)
        }

    override fun setListener() {
        view_layout.findViewById<Button>(R.id.logistics_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                post()
            }
        })
        view_layout.findViewById<TextView>(R.id.logistics_adress).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes key 1 to CityActivity. The chosen place names are read back in onEvent,
                // which fills logistics_adress.
                context.startActivity<CityActivity>("key" to 1)
            }
        })
        view_layout.findViewById<RadioGroup>(R.id.logistics_rg1)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // Any id other than the two arrival buttons leaves is_arrival unchanged.
                    when(checkedId){
                        R.id.logistics_box2 ->{
                            view_layout.findViewById<LinearLayout>(R.id.logistics_time_lin).visibility = View.VISIBLE
                            is_arrival = 0
                        }
                        R.id.logistics_box1 ->{
                            view_layout.findViewById<LinearLayout>(R.id.logistics_time_lin).visibility = View.GONE
                            is_arrival = 1
                        }
                    }
                }

            })
        view_layout.findViewById<RadioGroup>(R.id.logistics_rg2)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    when(checkedId){
                        R.id.logistics_box3 ->{
                            view_layout.findViewById<LinearLayout>(R.id.logistics_delivery_lin).visibility = View.VISIBLE
                            is_other_pay = 1
                        }
                        R.id.logistics_box4 ->{
                            view_layout.findViewById<LinearLayout>(R.id.logistics_delivery_lin).visibility = View.GONE
                            is_other_pay = 0
                        }
                    }
                }

            })
        view_layout.findViewById<TextView>(R.id.logistics_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker opens at the current minute each time, not at the previously chosen
                // date.
                val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
                customDatePicker?.show(now)
            }

        })
    }

    /**
     * The checks stop at the first failure and show a toast. The order is: arrival choice, then a
     * date when is_arrival is 0, package count, other-pay amount when is_other_pay is 1, pickup
     * city, and finally the pickup phone.
     */
    private fun post() {
        if (is_arrival == 2) {
            showToast("请选择是否到货~")
        } else if (is_arrival == 0 && view_layout.findViewById<TextView>(R.id.logistics_time).text.toString() == "") {
            showToast("请选择到货时间~")
        } else if (view_layout.findViewById<EditText>(R.id.packages_num).text.toString() == "") {
            showToast("请填写包装件数~")
        } else {
            if (is_other_pay == 1 && view_layout.findViewById<EditText>(R.id.other_pay_price).text.toString()=="") {
                showToast("请填写代付金额~")
            } else if (view_layout.findViewById<TextView>(R.id.logistics_adress).text.toString() == "") {
                showToast("请填写提货城市~")
            }else if (view_layout.findViewById<EditText>(R.id.editText2).length() != 11){
                showToast("请填写正确的提货电话~")
            } else {
                // City text and street text are joined with no separator.
                val pickup_address = view_layout.findViewById<TextView>(R.id.logistics_adress).text.toString() +
                        view_layout.findViewById<EditText>(R.id.logistics_street).text.toString()
                // An empty address first shows a ConfirmDialog. Only doConfirm goes on to
                // eventArrival, and doCancel just closes the dialog.
                if (pickup_address == ""){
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
                }else{
                    eventArrival(pickup_address)
                }
            }
        }
    }

    /**
     * The two leading zeros are fixed constructor arguments, and the rest come from the fields and
     * form views. Posting comes before saving and finishing, so subscribers receive the event
     * before the activity closes.
     */
    private fun eventArrival(pickup_address: String) {
        val eventAdress = EventAdress(
            0, 0, is_arrival, arrival_time,
            view_layout.findViewById<EditText>(R.id.logistics_name).text.toString(),
            view_layout.findViewById<EditText>(R.id.logistics_no).text.toString(),
            view_layout.findViewById<EditText>(R.id.packages_num).text.toString(),
            is_other_pay, view_layout.findViewById<EditText>(R.id.other_pay_price).text.toString(),
            pickup_address, view_layout.findViewById<EditText>(R.id.editText2).text.toString()
        )
        EventBus.getDefault().post(eventAdress)
        val toJson = Gson().toJson(eventAdress)
        // commit() writes synchronously, so the JSON is stored before finish() runs.
        editor?.putString("logistics",toJson)?.commit()
        activity.finish()
    }

    /**
     * Runs on the main thread because it writes to a view. The list needs at least three entries,
     * or the indexing below throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: List<Info>){
        city = event[0].name
        area = event[1].name
        county = event[2].name
        view_layout.findViewById<TextView>(R.id.logistics_adress).text = city +
                area + county
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so the destroyed fragment stops receiving
        // List<Info> events.
        EventBus.getDefault().unregister(this)
    }

}
