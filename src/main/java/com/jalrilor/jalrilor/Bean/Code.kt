/*
 * Holds only a header with an integer code and message, with no body.
 */
package com.jalrilor.jalrilor.Bean

data class Code(
        val header: Header
) {
    data class Header(
            val rspCode: Int,
            val rspMsg: String
    )
}
