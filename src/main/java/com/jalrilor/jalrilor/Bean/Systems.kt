/*
 * Models a paged list of system messages under a header, with a page index and an is_next value.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Systems(
    val header: Header,
    val body: Body
) {
    data class Body(
        val message_list: List<Message>,
        val is_next: Int,
        val page_index: Int
    ) {
        /**
         * is_read is the only var, so it can change after creation.
         */
        data class Message(
            val message_id: Int,
            val order_id: Int,
            val order_status: Int,
            val service_type: Int,
            val title: String,
            val content: String,
            var is_read: Int,
            val create_time: String
        )
    }
}
