/*
 * Pairs a shared Header with a list of address Body entries, each with contact and location
 * fields.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Warehouse(
        val header: Header,
        val body: List<Body>
) {
    /**
     * is_default is the only var, so it can change after construction while every other field
     * stays fixed; it is an Int, not a Boolean.
     */
    data class Body(
            val address_id: Int,
            val contact_name: String,
            val contact_phone: String,
            val province: String,
            val city: String,
            val area: String,
            val detail_address: String,
            var is_default: Int
    )
}
