// Stand-in for AndroidTagView's TagContainerLayout (co.lujun.androidtagview), which the registries don't serve:
// shows its tags as rounded TextViews in wrapping rows.
package co.lujun.androidtagview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

class TagContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private val gap = (6 * resources.displayMetrics.density).toInt()

    var tags: List<String> = ArrayList()
        set(value) {
            field = ArrayList(value)
            removeAllViews()
            for (tag in field) addView(TextView(context).apply {
                text = tag
                textSize = 13f
                setTextColor(Color.rgb(85, 85, 85))
                setPadding(gap * 2, gap, gap * 2, gap)
                background = GradientDrawable().apply {
                    cornerRadius = gap * 3f
                    setColor(Color.rgb(240, 240, 240))
                    setStroke(1, Color.rgb(200, 200, 200))
                }
            })
        }

    fun getTagText(position: Int): String = tags[position]

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val maxRight = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(MeasureSpec.makeMeasureSpec(maxRight - paddingLeft, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
            if (x > paddingLeft && x + child.measuredWidth > maxRight) {
                x = paddingLeft
                y += rowHeight + gap
                rowHeight = 0
            }
            x += child.measuredWidth + gap
            usedWidth = maxOf(usedWidth, x - gap)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        setMeasuredDimension(resolveSize(usedWidth + paddingRight, widthMeasureSpec),
                resolveSize(y + rowHeight + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > paddingLeft && x + child.measuredWidth > r - l - paddingRight) {
                x = paddingLeft
                y += rowHeight + gap
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
