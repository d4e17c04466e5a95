/*
 * Models one page of a complaint list as a Header plus a Body that holds the entries and the
 * paging fields.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * 投诉列表实体类
 */
data class MeReport(
    val header: Header,
    val body: Body
) {
    data class Body(
        val complaint_list: List<ComplaintList>,
        val is_next: Int,
        val next_page: Int
    ) {
        /**
         * One complaint, where type, child and date stay raw Strings and status is an Int.
         */
        data class ComplaintList(
            val complaint_id: Int,
            val complaint_type: String,
            val complaint_child: String,
            val complaint_date: String,
            val complaint_status: Int
        )
    }
}
