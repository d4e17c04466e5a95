/*
 * Pairs an Int coupon id with a Float price; both are read-only vals.
 */
package com.jalrilor.jalrilor.Bean

data class VouInfo(
        val coupon_id: Int,
        val price: Float
)
