/*
 * Builds two side-by-side list columns with equal weights. The lists are created in the
 * constructor but attached only in onFinishInflate, the step Android runs after inflating this
 * view from XML. Each list gets the same sizing, a hidden vertical scroll bar and a divider
 * drawable loaded in the way the running API level supports.
 */
package com.jalrilor.jalrilor.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ListView

import com.jalrilor.jalrilor.R

class CommodityView : LinearLayout {

    private val type: ListView
    private val kind: ListView

    var onclick: onclik? = null

    constructor(context: Context) : this(context, null)

    /**
     * Both lists exist from here on. Until onFinishInflate adds them, they are not children of
     * this layout.
     */
    constructor(context: Context, attr: AttributeSet?) : super(context,attr) {
        this.type=ListView(context)
        this.kind=ListView(context)
         if (attr!=null) {
            val ta=context.obtainStyledAttributes(R.styleable.CitySelectView)
            ta.recycle()
        }
        // A horizontal orientation places the two lists next to each other instead of stacked.
        orientation= LinearLayout.HORIZONTAL

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initListView(type)
        initListView(kind)
        addView(type)
        addView(kind)
        setListener()
    }


    private fun setListener(){
        type.apply {
        }
    }

    private fun initListView(listView: ListView){
        // Both lists use wrap_content width with weight 1, so any spare width is split evenly. For
        // example, 400px of free room gives each list 200px extra, and both fill the full height.
        val params=LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT)
        params.weight=1.toFloat()
        listView.layoutParams=params
        listView.isVerticalScrollBarEnabled=false
        // Context.getDrawable only exists from API 21 (Lollipop). Older devices use the Resources
        // overload instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            listView.divider = context.getDrawable(R.drawable.divider)
        }else{
            listView.divider=context.resources.getDrawable(R.drawable.divider)
        }
    }

    interface onclik{
        fun type(value:String)
        fun kind(value:String)
    }
}
