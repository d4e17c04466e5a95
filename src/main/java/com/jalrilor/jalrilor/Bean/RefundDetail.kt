/*
 * Holds one refund record: a shared Header plus a Body of plain values, with no logic beyond data
 * class equality and copying.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class RefundDetail(val header: Header, val body: Body) {

    /**
     * Prices and dates stay strings; type, way and status are integer codes, with
     * refund_status_desc as text beside the status.
     */
    data class Body(
            val order_no: String,   //订单号
            val order_name: String, //套餐名称
            val order_status: String,   //订单状态
            val order_price: String,//原价
            val service_master: String, //师傅
            val create_date: String,    //申请时间
            val refund_price: String,   //金额
            val refund_type: Int,   //申请类型
            val refund_way: Int,    //退款方式
            val refund_status: Int, //退款状态
            val dispose_date: String,   //处理时间
            val dispose_explain: String,    //处理意见
            val refund_status_desc: String
    )
}
