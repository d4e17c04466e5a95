/*
 * A TextView that opens a new ListPopupWindow of goods names on each tap and posts the chosen
 * goods id on the default EventBus.
 */
package com.jalrilor.jalrilor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.TextView
import com.jalrilor.jalrilor.Bean.CommodityGoods
import com.jalrilor.jalrilor.Bean.Info
import org.greenrobot.eventbus.EventBus

/** A filter button over a drop-down list; a choice is posted as Info(id, "", "0") from the first filter, Info(id, "", "1") from the second. */
class DropdownButton(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun setData(list: List<CommodityGoods.Body>, count: Int, which: Int, first: DropdownButton, second: DropdownButton) {
        // Shows the first name as the label. An empty list leaves the text as it was and gives an
        // empty popup.
        if (list.isNotEmpty()) text = list[0].goods_name
        setOnClickListener {
            val popup = ListPopupWindow(context)
            popup.anchorView = this
            popup.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, list.map { it.goods_name ?: "" }))
            popup.setOnItemClickListener { _, _, position, _ ->
                text = list[position].goods_name
                popup.dismiss()
                // The third Info field is "0" only when which is 1; any other value of which posts
                // "1".
                EventBus.getDefault().post(Info(list[position].goods_id, "", if (which == 1) "0" else "1"))
            }
            popup.show()
        }
    }
}
