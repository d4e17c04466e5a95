/*
 * Wraps a header and a body whose url and thumb stay mutable.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Images(val header: Header, val body: Images.Body) {
    data class Body(
            var url: String, var thumb: String
    )
}
