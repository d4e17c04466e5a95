/*
 * Holds one page of refund summaries: a Header plus a Body listing rows alongside is_next and
 * next_page paging values.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class RefundList(val header: Header, val body: Body) {
    data class Body(
            val is_next: Int,
            val next_page: Int,
            val list: List<MyList>
    ) {
        /**
         * Each row carries integer ids and codes, with price, date and customer details kept as
         * strings.
         */
        data class MyList(
                val refund_type: Int,
                val order_id: Int,
                val refund_id: Int,
                val status: Int,
                val refund_price: String,
                val create_date: String,
                val order_name: String,
                val customer: String,
                val customer_phone: String
        )

    }
}
