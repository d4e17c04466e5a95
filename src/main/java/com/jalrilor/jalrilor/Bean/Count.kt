/*
 * Immutable nested data classes pairing a Header with a paged body of groups, each holding
 * entries.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Count(val header: Header, val body: Body) {
    data class Body(val is_next: Int, val next_page: Int, val list: List<CountList>){
        /**
         * Payout, income and amount are kept as strings, so no numeric parsing happens here.
         */
        data class CountList(val time: String, val payout: String, val income: String, val list: List<MyList> ){
            data class MyList(val record_id: Int,val tradeName: String,val type: Int,val time: String,val amount: String)
        }
    }
}
