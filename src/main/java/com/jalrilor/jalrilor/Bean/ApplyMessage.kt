/*
 * Pairs a Header with a Body giving an order number, order price and integer refund flag.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class ApplyMessage(
        val header: Header,
        val body: Body
) {
    data class Body(
            val order_no: String,
            val order_price: String,
            val is_can_refund_other: Int
    )
}
