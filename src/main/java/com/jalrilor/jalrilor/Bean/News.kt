/*
 * Immutable data holders: a Header plus a Body holding one system-message summary and one
 * order-message summary, each with a count, title and time.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class News(
        val header: Header,
        val body: Body
){
    data class Body(
            val sysMessage: SysMessage,
            val orderMessage: OrderMessage
    ){
        /**
         * Time is kept as a plain String; nothing here parses or checks its format.
         */
        data class SysMessage(
                val count: Int,
                val title: String,
                val time: String
        )
        data class OrderMessage(
                val count: Int,
                val title: String ,
                val time:  String
        )
    }
}
