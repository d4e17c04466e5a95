/*
 * Holds one response as a shared Header plus a Body, which carries two separate lists: quote
 * entries and question entries, each question having a title and a link_url.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class OfferList(
        val header: Header,
        val body: Body
) {
    data class Body(
            val quote_list: List<QuoteList>,
            val question_list: List<QuestionList>
    ) {
        /**
         * Each quote carries both a master_id and a quote_id; prices, score and distance are kept
         * as String, so any arithmetic needs parsing first, while is_deposit is an Int.
         */
        data class QuoteList(
                val master_id: Int,
                val master_name: String,
                val service_count: Int,
                val score: String,
                val head: String,
                val is_deposit: Int,
                val deposit_money: String,
                val quote_remark: String,
                val quote_price: String,
                val other_pay_price: String,
                val quote_id: Int,
                val distance: String
        )
        data class QuestionList(
                val title: String,
                val link_url: String
        )
    }
}
