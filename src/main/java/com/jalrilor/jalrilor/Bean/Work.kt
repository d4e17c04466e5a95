/*
 * A response model: a Header from the base package plus a Body with a list of WorkList entries and
 * two Int paging fields.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Work(
        val header: Header,
        val body:Body
){
    data class Body(
            val list:List<WorkList>,
            val is_next: Int,
            val next_page: Int
    ){
        /**
         * master_name is the only nullable field, and service_class is the only var, so it can be
         * reassigned on an existing instance.
         */
        data class WorkList(
                val master_name:String?,
                val head_img : String,
                val favorable_rate: String,
                val master_id: Int,
                val service_count: Int,
                val is_deposit: Int,
                val deposit_money: String,
                var service_class: String,
                val service_city: String
        )
    }
}
