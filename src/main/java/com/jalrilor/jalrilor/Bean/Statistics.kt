/*
 * Models a statistics response: a shared header plus a body of order, quote and pay totals for the
 * day, week and month.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Statistics(
    val header: Header,
    val body: Body
) {
    data class Body(
        val day: Day,
        val week: Week,
        val month: Month
    ) {
        /**
         * payCount is a Double, unlike the Int counts.
         */
        data class Day(
            val orderCount: Int,
            val quoteCount: Int,
            val payCount: Double
        )

        data class Week(
            val orderCount: Int,
            val quoteCount: Int,
            val payCount: Double
        )

        data class Month(
            val orderCount: Int,
            val quoteCount: Int,
            val payCount: Double
        )
    }
}
