/*
 * Shows a fixed grid of eight categories, each an icon resource paired with a text label, in the
 * home_grid of the home_kind layout. It binds through a HomeBaseAdapter that init creates once,
 * makes no request and handles no clicks.
 */
package com.jalrilor.jalrilor.view

import com.jalrilor.jalrilor.Bean.Evaluate
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.widget.CustomGridview

class Home_hard : BaseFragment() {

    private var adapter: HomeBaseAdapter<Evaluate>? = null

    override fun getLayout() = R.layout.home_kind

    override fun init() {
        // The list is rebuilt on every init call, and its order sets each category's cell position
        // in the grid.
        val list = arrayListOf<Evaluate>(Evaluate(R.mipmap.home_water, "水电"), Evaluate(R.mipmap.home_carpentry, "木工"), Evaluate(R.mipmap.home_worker, "瓦工"), Evaluate(R.mipmap.home_paint, "油漆"), Evaluate(R.mipmap.home_dismantle, "拆除"), Evaluate(R.mipmap.home_design, "设计"), Evaluate(R.mipmap.home_seams, "美缝"), Evaluate(R.mipmap.home_all, "全部"))
        // The adapter is created and attached only once. If init runs again, the new list goes to
        // setList and the grid is notified.
        if (adapter == null) {
            adapter = object : HomeBaseAdapter<Evaluate>(list, context!!, R.layout.home_grid_item) {
                override fun initialise(view_holder: ViewHolder, item: Evaluate, position: Int) {
                    view_holder.setImage(R.id.home_icon_image, item.image)
                    view_holder.setText(R.id.home_icon_text, item.content)
                }
            }
            // view!! requires init to run after the fragment's view exists.
            view!!.findViewById<CustomGridview>(R.id.home_grid).adapter = adapter
        } else {
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }

    }


    override fun setListener() {
    }

}
