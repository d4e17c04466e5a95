/*
 * Models a shared Header plus a two-level goods catalogue. Each top-level typeList entry holds its
 * own child_list of childList items. Both levels have a mutable statuses flag, and childList also
 * has a mutable unit, so selection can be toggled in place while every other field stays fixed. As
 * data classes, equality and hashCode include statuses, so toggling a flag changes how an entry
 * compares.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class GoodsType(val header: Header,
                     val body: Body
) {

    data class Body(val type_list: List<typeList>) {
        /**
         * parent_id is only stored here; nesting is expressed through child_list, so a child's
         * statuses change also alters its parent's equality.
         */
        data class typeList(val goods_id: Int,
                            val goods_name: String,
                            val parent_id: Int,

                            val child_list: List<childList>,
                            var statuses: Boolean) {

            /**
             * unit is nullable, so it may be null until filled in later; no check keeps the Int
             * flag fields within the codes listed beside them.
             */
            data class childList(val goods_child_id: Int,
                                 val goods_child_name: String,
                                 var unit: String?,
                                 val is_dismantle: Int,    //        '是否拆单，1：是，0：否',
                                 val storey_height: Int,  //          '是否有层高，1：是，0：否',
                                 val is_ceiling: Int,  //           '是否吊顶，1：是，0：否',
                                 val is_ingredients: Int, //          '是否是成分，1：是，0：否',
                                 val is_metals: Int,   //          '是否是金属半钢，1：是，0：否',
                                 val is_keyhole: Int, //           '是否是否是电闸开孔，1：是，0：否',
                                 val is_hinge_groove: Int, //           '是否铰链成槽，1：是，0：否',
                                 val install_angle: Int, //          '安装角度 1：90°，2：180°，3：270°，4：360°',
                                 val is_cabinet_door: Int, //          '是否橱柜门，1：是，0：否',
                                 val is_basilemma: Int, //         '是否做云石台2、大理石台面，1：是，0：否',
                                 val paste_type: Int, //          '黏贴方式 1:平贴, 2:下贴, 3:竖贴,4:胶粘上下左右',
                                 val is_change_keyhole: Int, //          '是否改电闸开孔，1：是，0：否',
                                 val is_keel: Int, //            '是否龙骨，1：是，0：否',
                                 var statuses: Boolean //是否选中
            )
        }
    }
}
