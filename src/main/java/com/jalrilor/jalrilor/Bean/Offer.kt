/*
 * Carries only a header with a code and message, and no body.
 */
package com.jalrilor.jalrilor.Bean

data class Offer(
    val header: Header
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )
}
