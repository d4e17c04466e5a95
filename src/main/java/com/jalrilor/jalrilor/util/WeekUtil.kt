/*
 * Turns a yyyy-MM-dd string into a Chinese weekday label: the fixed prefix plus one character
 * picked from Calendar.DAY_OF_WEEK.
 */
package com.jalrilor.jalrilor.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object WeekUtil {
    fun getWeek(pTime:String):String{
        var Week ="星期"
        val format = SimpleDateFormat("yyyy-MM-dd")
        val date = Date(System.currentTimeMillis())
        val c = Calendar.getInstance()
        // If parsing fails, the stack trace is printed and the calendar keeps the current time, so
        // the label names today's weekday.
        try {
            c.time = format.parse(pTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        when(c.get(Calendar.DAY_OF_WEEK)){
            Calendar.SUNDAY ->Week += "天"
            Calendar.MONDAY->Week += "一"
            Calendar.TUESDAY ->Week += "二"
            Calendar.WEDNESDAY ->Week += "三"
            Calendar.THURSDAY ->Week += "四"
            Calendar.FRIDAY ->Week += "五"
            Calendar.SATURDAY ->Week += "六"
        }
        return Week
    }
}
