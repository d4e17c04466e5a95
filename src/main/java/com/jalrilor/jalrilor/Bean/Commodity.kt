/*
 * Pairs a shared Header with a body holding a list of goods and the is_next and next_page paging
 * values.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Commodity(
    val header: Header,
    val body: Body
) {
    data class Body(
        val goods_list: List<GoodsList>,
        val is_next: Int,
        val next_page: Int
    ) {
        data class GoodsList(
            val user_goods_id: Int,
            val goods_name: String,
            val goods_class_id: Int,
            val goods_class_child_id: Int,
            val goods_child_name: String?,
            val goods_img: String,
            val goods_img_thumb: String,
            var status: Boolean
        )
    }
}
