/*
 * Pairs a shared Header with a Body of goods fields; data-class equality, copy and toString cover
 * both parts.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class GoodsPhoto (val header: Header, val body: Body){
    /**
     * Only unit is nullable, so every other field must be given a non-null value when a Body is
     * built.
     */
    data class Body(
            val goods_child_id: Int,
            val goods_child_name: String,
            val unit: String?,
            val is_dismantle: Int,
            val storey_height: Int,
            val is_ceiling: Int,
            val is_ingredients: Int,
            val is_metals: Int,
            val is_keyhole: Int,
            val is_hinge_groove: Int,
            val install_angle: Int,
            val is_cabinet_door: Int,
            val is_basilemma: Int,
            val paste_type: Int,
            val is_change_keyhole: Int,
            val is_keel: Int
    )
}
