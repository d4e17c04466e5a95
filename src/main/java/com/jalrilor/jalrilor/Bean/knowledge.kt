/*
 * Models the article list answer, with isNext and pageIndex for paging.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** News or knowledge articles; the page view count comes as both pv and pV. */
data class knowledge(val header: Header, val body: Body) {
    data class Body(val articlelList: List<Article>, val isNext: Int, val pageIndex: Int) {
        /**
         * pv and pV are separate fields, so read the one that the answer fills.
         */
        data class Article(val title: String, val coverImg: String, val pv: String, val pV: String, val releaseTime: String, val articleUrl: String)
    }
}
