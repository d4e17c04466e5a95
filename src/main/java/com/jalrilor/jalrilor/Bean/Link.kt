/*
 * Models an answer whose body holds a single link string.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** A page address to show in the web view. */
data class Link(val header: Header, val body: Body) {
    data class Body(val link: String)
}
