/*
 * Collects a start date, an end date and one income/expense category, then opens CountActivity
 * with them. The category grid is backed by a list of Recharge items whose status flags drive the
 * highlighting. Tapping an item sets exactly one flag and stores that item's label in str.
 * initDatePicker, called at the end of init, builds two CustomDatePicker instances that write the
 * date part into the start and end TextViews. The submit button checks all three inputs and turns
 * the label into a type code before starting CountActivity.
 */
package com.jalrilor.jalrilor.mian

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalrilor.jalrilor.Bean.Recharge
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.CustomDatePicker

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.startActivity

class CountScreenActivity:BaseActivity(){
    override fun getLayout(): Int {return R.layout.countscreen_activity }

    /**
     * Created once in init. If init runs again, the existing adapter is pointed back at the same
     * list and refreshed instead of being rebuilt.
     */
    private var adapter: HomeBaseAdapter<Recharge>? = null
    /**
     * The four categories in grid order. A status of true marks the selected one, and all start
     * false, so nothing is selected and str stays empty until a tap.
     */
    private val list = arrayListOf(Recharge("订单支付",false),
            Recharge("充值",false),Recharge("平台补偿",false), Recharge("退款",false))
    //输入日期
    private var customDatePicker1: CustomDatePicker? = null
    /**
     * The second picker fills the end date. Both pickers are null until initDatePicker runs, and
     * the ?.show calls in the listeners do nothing while they are null.
     */
    private var customDatePicker2: CustomDatePicker? = null
    /**
     * Label of the selected category. It stays empty until a grid item is tapped, and the submit
     * button refuses to continue while it is empty.
     */
    private var str=""
    override fun init() {
        showActionBar("数据统计", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        if (adapter == null) {
            adapter =  object : HomeBaseAdapter<Recharge>(list, this, R.layout.screen_item) {
                override fun initialise(view_holder: ViewHolder, item: Recharge, position: Int) {
                    view_holder.setText(R.id.screen_text, item.content)
                    // The selected item gets the highlighted background and white text, and every
                    // other item gets the gray pair, so each redraw reflects the current flags.
                    if(item.status){
                        view_holder.setbackcolor(R.id.screen_text, R.drawable.home_item)
                        view_holder.settextcolor(R.id.screen_text, resources.getColor(R.color.white))
                    }else{
                        view_holder.setbackcolor(R.id.screen_text, R.drawable.recharge_gray)
                        view_holder.settextcolor(R.id.screen_text, resources.getColor(R.color.case_gray))
                    }
                }
            }
            findViewById<GridView>(R.id.screen_grid).adapter = adapter
        } else {
            adapter?.list=list
            adapter?.notifyDataSetChanged()
        }
        initDatePicker()
    }
    override fun setListener() {
        findViewById<GridView>(R.id.screen_grid).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Tapping the item that is already selected does nothing. Otherwise the loop sets
                // status to true only at the tapped position: tapping index 2 leaves the flags as
                // false, false, true, false.
                if (!list[position].status) {
                    for (i in list.indices) {
                        list[i].status=(i== position)
                    }
                    str=list[position].content
                    adapter?.list=list
                    adapter?.notifyDataSetChanged()
                }
            }
        })
        findViewById<LinearLayout>(R.id.screen_data).setOnClickListener {
            // The picker opens on the current time, formatted in the same pattern as the range
            // bounds passed to it in initDatePicker.
            var now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            var data =now.format(Date())
            customDatePicker1?.show(data)
        }
        findViewById<LinearLayout>(R.id.screen_end).setOnClickListener {
            var now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            var data =now.format(Date())
            customDatePicker2?.show(data)
        }
        findViewById<Button>(R.id.screen_button).setOnClickListener {
            //判断三种情况  如果有一个为空都不跳转
            if(findViewById<TextView>(R.id.count_start_day).text.toString()==""){
                showToast("请选择初始日期~")
            }else if(findViewById<TextView>(R.id.count_end_day).text.toString()==""){
                showToast("请选择截止日期~")
            }else if(str==""){
                showToast("请选择收支类别~")
            }else{
                // Any label not matched above maps to "refund". Because str only ever holds a
                // label from list, that case is the fourth entry.
                val type = when(str){
                    "订单支付"->"order_pay"
                    "充值"->"recharge"
                    "平台补偿"->"compensate"
                    else->"refund"
                 }
                // The dates are passed exactly as shown in the TextViews, that is, the date part
                // only, together with "key" set to 0.
                startActivity<CountActivity>("key" to 0,"start_time" to findViewById<TextView>(R.id.count_start_day).text.toString(),"end_time" to findViewById<TextView>(R.id.count_end_day).text.toString() ,"type" to type)
            }
        }
    }

    //日期选择控件
    private fun initDatePicker() {
        // The current time becomes the upper bound given to both pickers, with 2015-01-01 00:00 as
        // the lower bound.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val now = sdf.format(Date())
        customDatePicker1 = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(time: String) {  // 回调接口，获得选中的时间
                // Splits the picked "yyyy-MM-dd HH:mm" value on the space and keeps the first
                // piece, so only "yyyy-MM-dd" reaches the TextView.
                val t:String=time.split(" ").dropLastWhile({ it.isEmpty() }).toTypedArray()[0]
                findViewById<TextView>(R.id.count_start_day).text = t
            }
        }, "2015-01-01 00:00", now) // 日期格式：yyyy-MM-dd HH:mm
        customDatePicker1!!.showSpecificTime(false) // 不显示时和分
        customDatePicker1!!.setIsLoop(false) // 不允许循环滚动
        customDatePicker2 = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(time: String) {  // 回调接口，获得选中的时间
                val t:String=time.split(" ").dropLastWhile({ it.isEmpty() }).toTypedArray()[0]
                findViewById<TextView>(R.id.count_end_day).text = t
            }
        }, "2015-01-01 00:00", now)
        customDatePicker2!!.showSpecificTime(false) // 不显示时和分
        customDatePicker2!!.setIsLoop(false) // 不允许循环滚动
    }
}
