/*
 * Pairs a shared Header with a Body giving an integer is_servicing and servicing_time text.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Servicing(
    val header: Header,
    val body: Body
) {
    data class Body(
        val is_servicing: Int,
        val servicing_time: String
    )
}
