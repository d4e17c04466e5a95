/*
 * Pairs a shared Header with a body holding a list of question entries.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class ServiceInfo(
    val header: Header,
    val body: Body
) {
    data class Body(
        val question_list: List<QuestionList>
    ) {
        /**
         * Each entry has a numeric type_id plus name and description text.
         */
        data class QuestionList(
            val type_id: Int,
            val question_name: String,
            val question_desc: String
        )
    }
}
