/*
 * Models a response carrying a page of comments: a status header with code and message, plus a
 * body holding the comment entries.
 */
package com.jalrilor.jalrilor.Bean

/**
 * 师父详情信息
 */
data class DetailsMessage(val header: Header, val body: Body) {
    data class Header(val rspCode: Int, val rspMsg: String)
    /**
     * isNext and pageIndex are kept as plain Int values beside the list.
     */
    data class Body(val commentList: List<CommentList>, val isNext: Int, val pageIndex: Int) {
        data class CommentList(val userName: String, val headImg: String, val score: String,
                               val userEvaluate: String, val masterEvaluate: String, val commentTime: String)
    }
}
