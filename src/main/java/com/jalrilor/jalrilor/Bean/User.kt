/*
 * Models the user type list answer; each entry pairs a shown name with its type_id.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** The user types offered at registration. */
data class User(val header: Header, val body: MutableList<Body>) {
    data class Body(val type_name: String, val type_id: Int)
}
