/*
 * Body is nullable, so readers must handle an answer that carries only the header.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** Masters the user follows, with isNext / pageIndex paging. */
data class follow(val header: Header, val body: Body?) {
    data class Body(val count: Int, val masterList: List<followitem>, val isNext: Int, val pageIndex: Int)
}
