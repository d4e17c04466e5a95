/*
 * Holds a complaint report as immutable values: a Header plus a Body that pairs the complaint's
 * details with the order it concerns.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class ReportHandle(
    val header: Header,
    val body: Body
) {
    data class Body(
        val complaint_info: ComplaintInfo,
        val order_info: OrderInfo
    ) {
        /**
         * Status is an Int while the time and other fields stay Strings, and images come as two
         * separate string lists.
         */
        data class ComplaintInfo(
            val complaint_status: Int,
            val complaints_result: String,
            val complaint_master: String,
            val complaint_time: String,
            val complaint_type: String,
            val complaint_child: String,
            val complaint_desc: String,
            val complaint_img: List<String>,
            val complaints_img_thumb: List<String>
        )

        data class OrderInfo(
            val order_name: String,
            val order_number: String,
            val custom_name: String
        )
    }
}
