/*
 * Models one evaluation list answer: the header and a body of rows, each holding a user's rating
 * and comment, the master's explanation and the completion pictures.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** A master's evaluations of one kind (good, mid, bad, explained). */
data class EvaluateList(val header: Header, val body: Body) {
    data class Body(val list: List<MyList>) {
        data class MyList(
                val comment_type: Int,
                val user_evaluate: String,
                val master_explain: String,
                val order_type: String,
                val user_name: String,
                val user_head: String,
                val create_date: String,
                val order_score: String,
                val completion_img: List<String>
        )
    }
}
