/*
 * Models a refund answer; refundStatus is read as a plain number, with no enum to guard it.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** A legacy refund: refundStatus 0 applied, 1 agreed, 2 refused. */
data class refundshow(val header: Header, val body: Body) {
    data class Body(
            val orderNo: String,
            val createTime: String,
            val refundPrice: String,
            val refundRemark: String,
            private val isWorkOrder: Int,
            val refundStatus: Int,
            val masterActionTime: String,
            val actualPrice: String,
            val masterRemark: String
    ) {
        /**
         * isWorkOrder is private and exposed only through this function, so callers write
         * isWorkOrder() rather than read a property.
         */
        fun isWorkOrder() = isWorkOrder
    }
}
