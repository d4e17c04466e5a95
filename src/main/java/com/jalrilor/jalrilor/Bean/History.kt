/*
 * Immutable data classes nest a response: a Header beside a Body whose MasterList entries come
 * with a count and the is_next and next_page paging fields.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class History(
        val header: Header,
        val body: Body
) {
    data class Body(
            val master_list: List<MasterList>,
            val count: Int,
            val is_next: Int,
            val next_page: Int
    ) {
        /**
         * Rate, money and image values are kept as strings, so any parsing happens wherever
         * entries are read.
         */
        data class MasterList(
                val master_id: Int,
                val master_name: String,
                val service_name: String,
                val goods_rate: String,
                val service_count: Int,
                val head_img: String,
                val service_city: String,
                val is_deposit: Int,
                val deposit_money: String
        )
    }
}
