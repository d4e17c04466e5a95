/*
 * Models complaint tags as a header plus a body of tag groups, each holding child tags that carry
 * their own selection flag.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class ComplaintList(
        val header: Header,
        val body: ComplaintList.Body
) {
    data class Body(
            val tag: List<ComplaintList.Body.TagList>
    ) {
        /**
         * status is the one mutable field in a group, so a selection can be toggled in place;
         * being a data class, its equality follows that change.
         */
        data class TagList(
                val type_name: String,
                val tag_child: List<ChildList>,
                var status: Boolean
        ){

            /**
             * A child's status is mutable too, so toggling it changes the child's equals and
             * hashCode.
             */
            data class ChildList(
                    val child_id: Int,
                    val child_tag_name: String,
                    var status: Boolean
            )
        }
    }
}
