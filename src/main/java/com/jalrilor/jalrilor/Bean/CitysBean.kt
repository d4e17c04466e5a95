/*
 * Pairs a header with a flat list of entries, each with a mutable statuses flag.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class CitysBean(val header: Header, val body: List<Body>) {
    data class Body(val id: Int, val name: String, var statuses: Boolean)
}
