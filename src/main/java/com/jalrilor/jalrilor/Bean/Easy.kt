/*
 * Pairs a status header with an order's id and number.
 */
package com.jalrilor.jalrilor.Bean

data class Easy(val header: Header,val body: Body) {
    data class Header(val rspCode: Int,val rspMsg:String)
    data class Body(val orderId: String,val orderNo:String)
}
