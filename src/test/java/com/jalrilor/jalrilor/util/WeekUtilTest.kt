package com.jalrilor.jalrilor.util

import org.junit.Assert.assertEquals
import org.junit.Test

class WeekUtilTest {
    @Test
    fun weekdayOfADate() {
        assertEquals("星期一", WeekUtil.getWeek("2026-12-14"))
        assertEquals("星期天", WeekUtil.getWeek("2026-12-13"))
    }
}
