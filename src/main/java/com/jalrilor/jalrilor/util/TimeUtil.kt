package com.jalrilor.jalrilor.util

import java.text.SimpleDateFormat

object TimeUtil {
    /** The date text read with the format, as Unix seconds. */
    fun date2TimeStamp(date: String, format: String): String =
            (SimpleDateFormat(format).parse(date).time / 1000).toString()
}
