/*
 * Wraps a list of goods entries, each with full and thumbnail image strings.
 */
package com.jalrilor.jalrilor.Bean

data class MessageGoods(
    val goods: List<GoodsList>
) {

    /**
     * goods_num is kept as a String, while both class fields are Ints.
     */
    data class GoodsList(
        val goods_img: String,
        val goods_img_thumb: String,
        val goods_class: Int,
        val goods_class_child: Int,
        val goods_num: String,
        val other_img: String,
        val other_img_thumb: String,
        val remark: String,
        val ask: String
    )
}
