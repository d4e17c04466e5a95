/*
 * Lays out two ListViews of equal width side by side: classes on the left, and the chosen class's
 * sub-classes on the right. Selection lives in the beans' statuses flags, which the row adapters
 * read to colour the checked row. select rebuilds the right list whenever a class is chosen, and
 * tapping a row forwards the bean's fields to the listener.
 */
package com.jalrilor.jalrilor.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import com.jalrilor.jalrilor.Bean.GoodsType

/**
 * Goods class picker: classes on the left, the chosen class's sub-classes on the right. Picking a
 * class reports type(); picking a sub-class reports child() with its install flags.
 */
class GoodsTypeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface onclik {
        fun type(str: String, id: Int)
        fun child(goods_child_id: Int, goods_child_name: String, unit: String?, is_dismantle: Int, storey_height: Int, is_ceiling: Int, is_ingredients: Int,
                  is_metals: Int, is_keyhole: Int, is_hinge_groove: Int, install_angle: Int, is_cabinet_door: Int, is_basilemma: Int, paste_type: Int,
                  is_change_keyhole: Int, is_keel: Int)
    }

    private val typeView = ListView(context)
    private val childView = ListView(context)
    /**
     * Replaced by setAdapter; the left adapter's checked lambda reads from it by index.
     */
    private var types: List<GoodsType.Body.typeList> = emptyList()
    private var selected = 0
    private var onclick: onclik? = null

    init {
        orientation = HORIZONTAL
        listOf(typeView, childView).forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
        typeView.setOnItemClickListener { _, _, position, _ ->
            select(position)
            onclick?.type(types[position].goods_name, types[position].goods_id)
        }
        childView.setOnItemClickListener { _, _, position, _ ->
            val children = types[selected].child_list
            // Only the selected class's children are cleared, so every class keeps its own picked
            // sub-class and shows it again when reselected.
            children.forEach { it.statuses = false }
            val c = children[position]
            c.statuses = true
            (childView.adapter as ArrayAdapter<*>).notifyDataSetChanged()
            onclick?.child(c.goods_child_id, c.goods_child_name, c.unit, c.is_dismantle, c.storey_height, c.is_ceiling, c.is_ingredients, c.is_metals,
                    c.is_keyhole, c.is_hinge_groove, c.install_angle, c.is_cabinet_door, c.is_basilemma, c.paste_type, c.is_change_keyhole, c.is_keel)
        }
    }

    fun setAdapter(list: List<GoodsType.Body.typeList>) {
        types = list
        typeView.adapter = rows(list.map { it.goods_name }) { types[it].statuses }
        // Selects the first class so the right list is filled, without calling type(). An empty
        // list leaves the right list with no adapter.
        if (list.isNotEmpty()) select(0)
    }

    fun setOnclick(l: onclik) {
        onclick = l
    }

    private fun select(position: Int) {
        types.forEach { it.statuses = false }
        // Exactly one class is flagged at a time; notifyDataSetChanged redraws the left rows with
        // the new highlight.
        types[position].statuses = true
        selected = position
        (typeView.adapter as ArrayAdapter<*>).notifyDataSetChanged()
        val children = types[position].child_list
        childView.adapter = rows(children.map { it.goods_child_name }) { children[it].statuses }
    }

    /**
     * Plain one-line rows whose background turns to the highlight colour when checked(position) is
     * true, and white otherwise.
     */
    private fun rows(names: List<String>, checked: (Int) -> Boolean) =
            object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                        super.getView(position, convertView, parent).apply { setBackgroundColor(if (checked(position)) 0xFFFFE0CC.toInt() else Color.WHITE) }
            }
}
