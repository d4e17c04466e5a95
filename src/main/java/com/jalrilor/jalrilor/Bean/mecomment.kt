/*
 * Models the user's comment page: the two counts plus the two comment lists.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** The user's comments: all of them and those the masters answered. */
data class mecomment(val header: Header, val body: Body) {
    /**
     * The counts arrive apart from the lists, and nothing here ties allCommentCount to the size of
     * allComment.
     */
    data class Body(
            val userName: String,
            val headImg: String,
            val allCommentCount: Int,
            val returnCommentCount: Int,
            val allComment: List<comment>,
            val returnComment: List<comment>
    )
}
