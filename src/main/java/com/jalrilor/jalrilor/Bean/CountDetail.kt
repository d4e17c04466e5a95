/*
 * Immutable data classes pairing a Header with one body whose eight fields, amount included, are
 * all strings.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class CountDetail(val header: Header, val body: Body) {
    data class Body(val trade_type: String,val amount: String, val order_name: String,val master: String,val create_date: String,val order_no: String,val serial_no: String,val pay_type: String)
}
