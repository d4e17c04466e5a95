/*
 * Holds one detail record as nested data classes: a Header paired with a Body of personal, rating,
 * service and comment-count fields plus four kinds of list entries. Equality, hashCode, copy and
 * toString come from the constructor properties.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * Both properties are non-null, so code that builds this object must supply a Header and a Body.
 */
data class WorkDetail(
        val header: Header,
        val body: Body
) {
    /**
     * Only service_name is a var, so other changes need copy(); rates and complain_count are
     * Strings while the other counts are Int, so arithmetic needs conversion first.
     */
    data class Body(
            val master_id: Int,
            val name: String,
            val sex: String,
            val score: String,
            val age: String,
            val goods_rate: String,
            val appoint_rate: String,
            val visit_rate: String,
            val complain_count: String,
            val service_address: String,
            val service_count: Int,
            var service_name: String,
            val head: String,
            val level_name: String,
            val is_deposit: Int,
            val deposit_money: String,
            val service_area: String,
            val self_introduction: String,
            val car_info: String,
            val employee_num: Int,
            val phone: String,
            val emergency_phone: String,
            val is_check: Int,
            val location_address: String,
            val is_collect: Int,
            val cooperate_count: Int,
            val promise_list: List<PromiseList>,
            val service_class: List<ServiceClass>,
            val service_area_list: List<ServiceArea>,
            val employers_impression: List<Employers>,
            val goods_comment_count: Int,
            val mid_comment_count: Int,
            val bad_comment_count: Int,
            val explain_comment_count: Int
    ) {

        /**
         * Entry type of service_class; its two Ints carry no range checks here.
         */
        data class ServiceClass(
                val service_class_info: String,
                val service_type: Int,
                val service_id: Int
        )

        data class PromiseList(
                val content: String
        )

        /**
         * Entry type of service_area_list, pairing an area name with a street name.
         */
        data class ServiceArea(
                val area_name: String,
                val street_name: String
        )

        /**
         * Entry type of employers_impression; tag_type is an unchecked Int.
         */
        data class Employers(
                val tag_name: String,
                val tag_type: Int
        )
    }
}
