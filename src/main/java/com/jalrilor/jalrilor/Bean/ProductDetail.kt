/*
 * Holds one order-detail reply as immutable nested data classes: a Header paired with a Body that
 * carries the order together with its goods, pickup and warehouse details, the assigned master,
 * log entries, refund, price-raise and inspection data. Each nested type is reached only through a
 * Body field or list. Every property is a val with a declared non-null type, and data-class
 * equality, hashing and copy cover all constructor fields, lists included.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * Only pairs a Header with a Body; it has no logic of its own.
 */
data class ProductDetail(
    val header: Header,
    val body: Body
) {
    /**
     * Flags such as is_refund, is_elevator and is_pick are typed Int, not Boolean, so callers
     * compare numbers, and this class fixes no allowed values. Prices and dates are Strings, so
     * any arithmetic or date comparison needs parsing by the caller first.
     */
    data class Body(
        val order_id: Int,
        val order_type: String,
        val service_type: String,
        val order_no: String,
        val visit_time_interval: String,
        val visit_date: String,
        val status: Int,
        val is_refund: Int,
        val order_price: String,
        val create_date: String,
        val service_address: String,
        val release_name: String,
        val customer_name: String,
        val is_elevator: Int,
        val floor_num: Int,
        val demand_desc: String,
        val expect_date: String,
        val trade_type: Int,
        val pricing: String,
        val contact_phone: String,
        val customer_phone: String,
        val comment_type: Int,
        val service_quality: Int,
        val service_efficiency: Int,
        val service_attitude: Int,
        val appoint_fail_reason: String,
        val appoint_result: Int,
        val is_pick: Int,
        val pickup_type: Int,
        val pick_info: PickInfo,
        val warehouse_info: WarehouseInfo,
        val order_goods: List<OrderGoods>,
        val service_code: String,
        val quote_count: Int,
        val service_master: ServiceMaster,
        val status_desc: String,
        val status_remark: String,
        val order_log: List<OrderLog>,
        val is_has_refund: Int,
        val refund_id: Int,
        val refund_info: RefundInfo,
        val is_has_raise: Int,
        val raise_info: RaiseInfo,
        val inspection_result: Int,
        val inspection_fail_info: InspectionFail,
        val is_can_refund: Int,
        val is_business_order: Int,
        val is_measure_img:Int,
        val is_raise_reduce :Int
    ) {
        data class PickInfo(
            val is_arrival: Int,
            val arrival_time: String,
            val logistics_name: String,
            val logistics_no: String,
            val packages_num: String,
            val is_other_pay: Int,
            val other_pay_price: String,
            val pickup_address: String,
            val pickup_phone: String
        )
        data class WarehouseInfo(
            val detail_address: String,
            val contact_name: String,
            val contact_phone: String
        )

        // Besides the single cover_img string, goods_img holds a list, which may be empty.
        data class OrderGoods(
            val type_name: String,
            val goods_num: Int,
            val goods_brand: String,
            val goods_spec: String,
            val remark: String,
            val ask: String,
            val unit: String,
            val cover_img: String,
            val goods_img: List<String>
        )

        data class ServiceMaster(
            val master_id: Int,
            val head: String,
            val master_name: String,
            val master_phone: String,
            val level_name: String
        )

        data class OrderLog(
            val create_date: String,
            val log_status: Int,
            val title: String,
            val desc: String,
            val appoint_date: String,
            val remark: String
        )

        data class RefundInfo(
            val title: String,
            val desc: String,
            val refund_status: Int
        )

        // The list and list_price fields share the element type MyList, so the two lists are told
        // apart only by which field holds them.
        data class RaiseInfo(
            val total_price: String,
            val initial_price: String,
            val initial_desc: String,
            val list: List<MyList>,
            val list_price: List<MyList>
        ) {
            // Entries in both RaiseInfo lists use this one shape, and raise_price stays a String
            // like the other prices.
            data class MyList(
                val raise_price: String,
                val create_date: String,
                val remark: String,
                val type: Int
            )
        }

        // The full-image and thumbnail lists are separate, and nothing here ties their sizes or
        // order together.
        data class InspectionFail(
            val inspection_fail_reason: String,
            val inspection_fail_img: List<String>,
            val inspection_fail_img_thumb: List<String>
        )
    }

}
