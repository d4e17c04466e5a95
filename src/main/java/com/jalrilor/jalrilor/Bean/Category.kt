/*
 * Pairs a Header with service classes, each carrying a tid, a name and its jobs with id, name and
 * icon URL.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Category(
        val header: Header,
        val body: List<Body>
) {
    data class Body(
            val tid: Int,
            val serviceClass: String,
            val job: List<jobList>
    ) {
        data class jobList(
                val jid: Int,
                val jobName: String,
                val app_icon_url: String
        )
    }

}
