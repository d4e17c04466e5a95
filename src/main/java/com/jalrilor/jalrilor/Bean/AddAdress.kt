/*
 * Pairs a shared Header with a Body holding one integer address_id.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class AddAdress(
        val header: Header,
        val body: Body
) {
    data class Body(
            val address_id: Int
    )
}
