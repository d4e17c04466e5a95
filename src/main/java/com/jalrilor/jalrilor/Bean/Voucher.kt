/*
 * Pairs a shared Header with a list of coupon Body entries.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Voucher(

        val header: Header,
        val body: List<Body>
) {

    /**
     * Price and expiry time are kept as plain Strings, so any math or date handling must parse
     * them first.
     */
    data class Body(
            val coupon_name: String,
            val coupon_price: String,
            val expire_time: String
    )
}
