/*
 * A dialog of five NumberPicker wheels whose ranges depend on one another. Any wheel change calls
 * refresh, which narrows each wheel in turn from year to minute. show seeds the wheels from a time
 * string, and confirm formats their values back into the same pattern.
 */
package com.jalrilor.jalrilor.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.NumberPicker
import com.jalrilor.jalrilor.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A date-time picker dialog: year, month, day, hour and minute wheels kept within
 * [startDate, endDate] ("yyyy-MM-dd HH:mm"); 确定 hands the chosen time to the handler in that format.
 */
class CustomDatePicker(context: Context?, private val handler: ResultHandler, startDate: String, endDate: String) {

    fun interface ResultHandler {
        fun handle(time: String)
    }

    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    private val start = Calendar.getInstance().apply { time = sdf.parse(startDate) }
    private val end = Calendar.getInstance().apply { time = sdf.parse(endDate) }
    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE)
    private val dialog = Dialog(context!!)
    private val pickers: List<NumberPicker>
    private var loop = true

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.widget_date_picker)
        pickers = listOf(R.id.date_picker_year, R.id.date_picker_month, R.id.date_picker_day, R.id.date_picker_hour, R.id.date_picker_minute)
                .map { dialog.findViewById<NumberPicker>(it) }
        pickers.forEach { it.setOnValueChangedListener { _, _, _ -> refresh() } }
        dialog.findViewById<View>(R.id.date_picker_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.date_picker_confirm).setOnClickListener {
            val v = pickers.map { it.value }
            handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", v[0], v[1], v[2], v[3], v[4]))
            dialog.dismiss()
        }
    }

    /**
     * Calendar months run 0 to 11, so the month wheel (index 1) adds one to match the printed
     * month.
     */
    private fun value(c: Calendar, i: Int) = c.get(fields[i]) + if (i == 1) 1 else 0

    /** Bounds each wheel by the range, given the wheels before it; a wheel is only bounded while all before it sit on the bound. */
    private fun refresh() {
        var atStart = true
        var atEnd = true
        for (i in pickers.indices) {
            val p = pickers[i]
            // Days in the month the first two wheels show, e.g. 28 for 2023-02; this is the day
            // wheel's top when the end date does not bound it.
            val days = Calendar.getInstance().apply { set(pickers[0].value, pickers[1].value - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
            val min = if (atStart) value(start, i) else intArrayOf(0, 1, 1, 0, 0)[i]
            val max = if (atEnd) value(end, i) else intArrayOf(0, 12, days, 23, 59)[i]
            // Min drops to 0 before max is set, so the picker never holds a min above its max,
            // e.g. when moving from 10..31 to 1..5.
            p.minValue = 0
            p.maxValue = max
            p.minValue = min
            // Reapplied after every range change so the setIsLoop choice holds.
            p.wrapSelectorWheel = loop
            // With start 2023-05-10 08:30, a year wheel on 2023 keeps atStart true and the month
            // wheel starts at 5. Month 6 clears it, and the day wheel then starts at 1.
            atStart = atStart && p.value == min
            atEnd = atEnd && p.value == max
        }
    }

    fun showSpecificTime(show: Boolean) {
        pickers[3].visibility = if (show) View.VISIBLE else View.GONE
        pickers[4].visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setIsLoop(isLoop: Boolean) {
        loop = isLoop
        pickers.forEach { it.wrapSelectorWheel = isLoop }
    }

    fun show(time: String) {
        val c = Calendar.getInstance().apply { this.time = sdf.parse(time) }
        for (i in pickers.indices) {
            // Each wheel's range is recomputed from the wheels already set before its own value is
            // clamped into that range.
            refresh()
            pickers[i].value = value(c, i).coerceIn(pickers[i].minValue, pickers[i].maxValue)
        }
        refresh()
        dialog.show()
    }
}
