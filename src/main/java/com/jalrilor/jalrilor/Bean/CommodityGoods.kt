/*
 * Pairs a shared Header with a body list of goods, each an id and a nullable name.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class CommodityGoods(
    val header: Header,
    val body: List<Body>
) {
    data class Body(
        val goods_id: Int,
        val goods_name: String?
    )
}
