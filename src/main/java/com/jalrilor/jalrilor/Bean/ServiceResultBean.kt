/*
 * Carries a code and message with one Body record, and declares java.io.Serializable.
 */
package com.jalrilor.jalrilor.Bean

import java.io.Serializable

data class ServiceResultBean(
    val code: Int,
    val msg: String,
    val data: Body
) : Serializable {
    /**
     * Every Body field is text except the numeric user_type.
     */
    data class Body(
        val order_id: String,
        val content: String,
        val content_type: String,
        val user_id: String,
        val user_type: Int,
        val create_date: String
    )
}
