/*
 * Holds a Header and a list of service attributes, each an id, a name and three Int is_ fields.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class ServiceAttr(
    val header: Header,
    val body: List<Body>
) {
    data class Body(
        val aid: Int,
        val attr_name: String,
        val is_logistics: Int,
        val is_goods: Int,
        val is_measure: Int
    )
}
