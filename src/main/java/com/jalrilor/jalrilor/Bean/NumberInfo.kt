/*
 * Immutable holder pairing a Header with a Body of four Int fields.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class NumberInfo(
        val header: Header,
        val body: Body
){
    data class Body(
            val wait_hire_num: Int,
            val in_service_num: Int,
            val wait_accept_num: Int,
            val is_has_order: Int
    )
}
