/*
 * Pairs a shared Header with a body giving an order's id and name.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class HardIssue(val header: Header,
                     val body: Body
) {
    data class Body(val order_id: String, val order_name: String)
}
