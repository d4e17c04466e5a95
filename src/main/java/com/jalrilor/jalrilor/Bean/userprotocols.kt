/*
 * Models an answer whose body is one link string, shaped the same as Link's body.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** Legacy user protocol answer: the protocol page address. */
data class userprotocols(val header: Header, val body: Body) {
    data class Body(val link: String)
}
