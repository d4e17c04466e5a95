/*
 * Models a signed app-pay trade response: a signature and its type, beside a nested Info holding
 * the result code, message, trade numbers and amount.
 */
package com.jalrilor.jalrilor.Bean

data class ALI(
        val sign: String,
        val sign_type: String,
        val alipay_trade_app_pay_response: Info
) {

    data class Info(
            val code: Int,
            val msg: String,
            val app_id: String,
            val out_trade_no: String,
            val trade_no: String,
            val total_amount: String,
            val seller_id: String,
            val charset: String,
            val timestamp: String
    )
}
