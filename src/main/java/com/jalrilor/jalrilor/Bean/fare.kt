/*
 * Models the raise list answer: a body wrapping fareitem rows.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** The price raises of one order. */
data class fare(val header: Header, val body: Body) {
    data class Body(val raisePriceList: List<fareitem>)
}
