/*
 * Measures with AT_MOST and the largest size a measure spec can hold, since the spec's top two
 * bits carry the mode. The list therefore reports the height of every row.
 */
package com.jalrilor.jalrilor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** A ListView that does not scroll: it takes the height of all its rows, for use inside scrolling layouts. */
class CustomListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
