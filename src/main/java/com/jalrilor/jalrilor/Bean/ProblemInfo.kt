/*
 * Models a response pairing a Header with a list of question titles and their URLs.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class ProblemInfo(val header: Header, val body: Body) {
    data class Body(val question_detail: List<QuestionDetail>) {
        data class QuestionDetail(val question_title: String, val question_url: String)
    }
}
