/*
 * Pairs a Header with a Body giving a raise id, balance and raised price.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class AddPrice(
        val header: Header,
        val body: Body
) {
    data class Body(
            val raise_id: Int,
            val balance: String,
            val raise_price: String
    )
}
