/*
 * Models a paged order list answer: the header, plus a body holding the orders, the isNext flag
 * and the pageIndex that the caller uses to ask for the next page.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** Legacy order list page: orders plus isNext / pageIndex paging. */
data class All(val header: Header, val body: Body) {
    data class Body(val orderList: List<Order>, val isNext: Int, val pageIndex: Int) {
        data class Order(
                val orderid: Int,
                val ordername: String,
                val orderdesc: String,
                val orderno: String,
                val ordertime: String,
                val orderquote: String,
                val price: String,
                val status: Int
        )
    }
}
