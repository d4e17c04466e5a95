/*
 * Models the payment answer: a header and a body with one sign string.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** sign is the Alipay order string. */
data class Pay(val header: Header, val body: Body) {
    data class Body(val sign: String)
}
