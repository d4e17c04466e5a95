/*
 * Fills the same home_kind grid layout as Home_hard, but with eight text-only cells. Only the
 * label is set on each cell, there is no request, and setListener attaches nothing.
 */
package com.jalrilor.jalrilor.view

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.widget.CustomGridview

class Home_product : BaseFragment() {

    private var adapter: HomeBaseAdapter<String>? = null


    override fun getLayout() = R.layout.home_kind

    override fun init() {

        // The number of entries sets the number of cells: eight copies of one string give eight
        // identical cells.
        val list = arrayListOf<String>()
        list.add("成品类")
        list.add("成品类")
        list.add("成品类")
        list.add("成品类")
        list.add("成品类")
        list.add("成品类")
        list.add("成品类")
        list.add("成品类")

        // Uses the same create-once pattern: the first call attaches a new adapter, and later
        // calls refresh it with setList and notifyDataSetChanged.
        if (adapter == null) {
            adapter = object : HomeBaseAdapter<String>(list, context!!, R.layout.home_grid_item) {
                override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                    view_holder.setText(R.id.home_icon_text, item)
                }


            }
            view!!.findViewById<CustomGridview>(R.id.home_grid).adapter = adapter
        } else {
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }

    }


    override fun setListener() {
    }


}
