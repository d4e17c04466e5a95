/*
 * Pairs a header code and message with a body holding an image path.
 */
package com.jalrilor.jalrilor.Bean

    data class Image(
        val header: Header,
        val body: Body
    ) {
        data class Header(
            val rspCode: Int,
            val rspMsg: String
        )
data class Body(
    val imgPath: String
)
}
