/*
 * Shows an order's log entries as a timeline, taken from the ArrayList of OrderLog passed in the
 * intent under "order_log". init builds a HomeBaseAdapter over that list. Its initialise callback
 * fills each row with the time and title, shows a status marker on the first row only, and picks
 * the message line from log_status.
 */
package com.jalrilor.jalrilor.mian

import android.view.View
import com.jalrilor.jalrilor.Bean.OrderLog
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.order_flow.*

class OrderFlowActivity : BaseActivity(){

    override fun getLayout(): Int = R.layout.order_flow

    private var adapter: HomeBaseAdapter<OrderLog>? = null

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this@OrderFlowActivity, R.color.all_bules)
        showActionBar("订单流程","")
        // The extra must be an ArrayList<OrderLog>; the cast throws if the extra is missing or has
        // any other type.
        var order_log = intent.getSerializableExtra("order_log")  as ArrayList<OrderLog>
        // adapter is null on the first init, so the list is bound to flow_list there. The else
        // branch only refreshes an adapter that already exists.
        if (adapter == null){
            adapter = object :HomeBaseAdapter<OrderLog>(order_log,this@OrderFlowActivity,R.layout.flow_item){
                override fun initialise(view_holder: ViewHolder, item: OrderLog, position: Int) {
                    // only the first entry shows the status marker
                    if (position == 0){
                        view_holder.setStatus(R.id.flow_status,View.VISIBLE)
                    }else{
                        view_holder.setStatus(R.id.flow_status,View.GONE)
                    }

                    view_holder.setText(R.id.flow_item_time,item.create_date)
                    view_holder.setText(R.id.flow_item_title,item.title.toString())
                    // the message line depends on the log status
                    if (item.log_status == 0 || item.log_status == 1 || item.log_status == 4 || item.log_status == 5 || item.log_status == 7){
                        view_holder.setText(R.id.flow_item_message,item.desc!!)
                        view_holder.setStatus(R.id.flow_item_message,View.VISIBLE)
                    }else if(item.log_status == 2 || item.log_status == 13) {
                        view_holder.setStatus(R.id.flow_item_message,View.VISIBLE)
                        view_holder.setText(R.id.flow_item_message,"预约时间："+item.appoint_date)
                    }else if(item.log_status == 3){
                        view_holder.setStatus(R.id.flow_item_message,View.GONE)
                    }else if(item.log_status == 8){
                        view_holder.setStatus(R.id.flow_item_message,View.VISIBLE)
                        view_holder.setText(R.id.flow_item_message,item.remark)
                    }

                }

            }
            flow_list.adapter = adapter
        }else{
            adapter?.list = order_log
            adapter?.notifyDataSetChanged()
        }


    }

    override fun setListener() {
    }
}
