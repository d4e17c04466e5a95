/*
 * Pairs a header code and message with a body holding a user id.
 */
package com.jalrilor.jalrilor.Bean

data class Login(
    val header: Header,
    val body: Body
) {
    data class Header(
        val rspCode: Int,
        val rspMsg: String
    )

    data class Body(
        val userId: String
    )
}
