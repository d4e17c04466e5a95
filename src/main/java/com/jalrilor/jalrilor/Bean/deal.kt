/*
 * Models the trade list answer: a body wrapping deal_item rows.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** Legacy trade statistics of one date. */
data class deal(val header: Header, val body: Body) {
    data class Body(val list: List<deal_item>)
}
