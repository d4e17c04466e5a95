/*
 * Adapter for one goods-type child list that inflates addgoods_type_item rows for a list view.
 * getView inflates the layout once per new row, looks up one TextView, one RadioGroup and two
 * RadioButtons, and stores them in a Holder set as the view's tag. When the list recycles a row,
 * getView reads that Holder back instead of searching the layout again. The childList and context
 * given to the constructor are kept as properties, and the context also supplies the inflater.
 */
package com.jalrilor.jalrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.jalrilor.jalrilor.Bean.GoodsType
import com.jalrilor.jalrilor.R

class AddGoodsAskAdapter(val childList:GoodsType.Body.typeList.childList, val context: Context) :BaseAdapter(){



    /**
     * Created once in init from the constructor's context and reused for every row that getView
     * inflates.
     */
    private val inflater: LayoutInflater

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun getItem(position: Int): Any {
        return Unit
    }

    override fun getItemId(position: Int): Long {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * Returns the recycled row when one is passed in, and otherwise a newly inflated row with its
     * Holder attached.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        val holder: Holder
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row take its layout params from the
            // list without being added to it, which the adapter contract requires.
            convertView = inflater.inflate(R.layout.addgoods_type_item, parent, false)
            holder = Holder()
            holder.tv = convertView?.findViewById(R.id.addgoods_type_item_tv) as TextView?
            holder.gr = convertView?.findViewById(R.id.addgoods_type_item_rg) as RadioGroup?
            holder.rb = convertView?.findViewById(R.id.addgoods_type_item_box) as RadioButton?
            holder.rb1 = convertView?.findViewById(R.id.addgoods_type_item_box1) as RadioButton?
            convertView.tag = holder
        } else {
            // Only rows built in the branch above carry a Holder tag, so this cast depends on
            // every recycled view coming from this adapter.
            holder = convertView!!.tag as Holder
        }

        return convertView!!
    }

    override fun getCount(): Int {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    /**
     * Caches the four child views of one row so each recycled row is searched only once.
     */
    class Holder {
        var tv: TextView? = null
        var gr: RadioGroup? = null
        var rb: RadioButton? = null
        var rb1: RadioButton? = null
    }
}
