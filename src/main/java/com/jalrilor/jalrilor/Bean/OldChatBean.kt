/*
 * Holds one page of items that reuse ServiceResultBean.Body, with is_next and next_page stored as
 * Int values for paging.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class OldChatBean(
        val header: Header,
        val body: Body
) {
    data class Body(
            val list: List<ServiceResultBean.Body>,
            val is_next: Int,
            val next_page: Int
    )
}
