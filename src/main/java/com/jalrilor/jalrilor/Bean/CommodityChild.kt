/*
 * Pairs a shared Header with a body list of child entries, each an id and a name.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class CommodityChild(
    val header: Header,
    val body: List<Body>
) {
    data class Body(
        val goods_child_id: Int,
        val goods_child_name: String
    )
}
