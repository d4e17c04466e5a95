/*
 * Shows a fee record screen built entirely from the launching intent: the total, the initial
 * payment and its description come from string extras, and a serialized list of AddList entries,
 * one per price change, is bound to add_list through an anonymous HomeBaseAdapter. Each row is
 * styled as a raise or a reduction according to the entry's type.
 */
package com.jalrilor.jalrilor.mian

import com.jalrilor.jalrilor.Bean.AddList
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.price_record.*

class PriceRecordActivity :BaseActivity(){
    // Created on the first init; the else branch that refills it only runs if init is called again
    // on the same instance.
    private var adapter: HomeBaseAdapter<AddList>?=null
    override fun getLayout(): Int {
        return R.layout.price_record
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("费用记录", "")
        // getStringExtra returns null for an absent extra, and the string concatenation below then
        // shows the text null after the ￥ sign.
        var total_price=intent.getStringExtra("total_price")

        var initial_price=intent.getStringExtra("initial_price")
        var initial_desc=intent.getStringExtra("initial_desc")
        // The caller must put an ArrayList of AddList under the key list; if that extra is
        // missing, this cast throws.
        var list=intent.getSerializableExtra("list") as ArrayList<AddList>
        add_all.setText("￥"+total_price)
        add_pay.setText("￥"+initial_price)
        add_content.setText(initial_desc)
        if (adapter==null){
            adapter=object :HomeBaseAdapter<AddList>(list,this@PriceRecordActivity,R.layout.addprice_item){
                override fun initialise(view_holder: ViewHolder, item: AddList, position: Int) {
                    // Type 1 renders a raise on a detail_org background and type 2 a reduction on
                    // home_green. Any other value matches no branch, so nothing is set for that
                    // row. An empty remark is shown as 无.
                    when(item.type){
                        1 ->{
                            view_holder.setbackcolor(R.id.add_item_type,R.color.detail_org)
                            view_holder.setText(R.id.add_item_type,"加价")
                            view_holder.setText(R.id.add_item_pay,"加价：￥"+item.raise_price)
                            view_holder.setText(R.id.add_item_time,"加价时间："+item.create_date)
                            view_holder.setText(R.id.add_item_content,"备注："+if (item.remark=="") "无" else item.remark )
                        }
                        2 ->{
                            view_holder.setbackcolor(R.id.add_item_type,R.color.home_green)
                            view_holder.setText(R.id.add_item_type,"减价")
                            view_holder.setText(R.id.add_item_pay,"减价金额：￥"+item.raise_price)
                            view_holder.setText(R.id.add_item_time,"减价时间："+item.create_date)
                            view_holder.setText(R.id.add_item_content,"备注："+if (item.remark=="") "无" else item.remark )
                        }

                    }

                }

            }
            add_list.setAdapter(adapter)
        }else{
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }

    // Nothing is attached here, so the fee rows have no click handling.
    override fun setListener() {

    }
}
