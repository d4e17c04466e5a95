/*
 * Declares immutable value holders for an order's details: a HardDetail pairs a Header with a
 * Body, and the Body nests the assigned master, a log of order events, refund and raise
 * information, and demand images. The classes hold values only and contain no logic; being data
 * classes, they get value-based equals, hashCode, copy and componentN from Kotlin.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * Both properties are non-null vals, so every instance must be built with a header and a body, and
 * neither can be changed afterwards.
 */
data class HardDetail(
    val header: Header,
    val body: Body
) {
    /**
     * The prices, such as estimat_price and order_price, are Strings, so any arithmetic on them
     * needs parsing first. The is_* flags and status codes are plain Ints, with no meaning for
     * their values given here. imagesdate is a List<Any>, so its elements need a cast before use.
     */
    data class Body(
        val order_id: Int,
        val order_name: String,
        val order_no: String,
        val service_address: String,
        val release_name: String,
        val demand_desc: String,
        val expect_date: String,
        val estimat_price: String,
        val order_price:String,
        val release_phone: String,
        val visit_time_interval: String,
        val visit_date: String,
        val status: Int,
        val is_refund: Int,
        val comment_type: Int,
        val service_quality: Int,
        val service_efficiency: Int,
        val service_attitude: Int,
        val appoint_fail_reason: String,
        val appoint_result: Int,
        val create_date: String,
        val service_code: String,
        val quote_count: Int,
        val service_master: ServiceMaster,
        val status_desc:String,
        val status_remark:String,
        val order_log: List<OrderLog>,
        val is_has_refund:Int,
        val refund_id:Int,
        val refund_info: RefundInfo,
        val is_has_raise:Int,
        val raise_info: RaiseInfo,
        val is_can_refund:Int,
        val imagesdate: List<Any>,
        val demand_img: List<Demandimg>,
        val is_business_order:Int,
        val is_raise_reduce:Int
    ) {
        /**
         * Nesting here only scopes the name: a nested class that is not inner keeps no reference
         * to its Body.
         */
        data class ServiceMaster(
            val master_id: Int,
            val head: String,
            val master_name: String,
            val master_phone: String,
            val level_name: String
        )
        /**
         * This is one entry of order_log. Its dates are plain Strings, so comparing or sorting by
         * date needs parsing.
         */
        data class OrderLog(
            val create_date: String,
            val log_status: Int,
            val appoint_date: String,
            val remark: String,
            val title: String,
            val desc:String
        )
        data class RefundInfo(
            val title: String,
            val desc: String,
            val refund_status:Int
        )
        /**
         * list and list_price share the MyList element type. total_price and initial_price are
         * Strings like the other prices.
         */
        data class RaiseInfo(
            val total_price: String,
            val initial_price:String,
            val initial_desc:String,
            val list: List<MyList>,
            val list_price: List<MyList>
        ) {
            data class MyList(
                val raise_price: String,
                val create_date: String,
                val remark: String,
                val type:Int
            )
        }
        /**
         * Holds a full image URL and its thumbnail URL as separate Strings.
         */
        data class Demandimg(
            val img_url: String,
            val img_thumb_url: String
        )
    }
}
