/*
 * Holds a Header with a list of jobs, each giving an id, a name and a service type.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Search(
    val header: Header,
    val body: List<Body>
) {
    data class Body(
        val job_id: Int,
        val job_name: String,
        val service_type: Int
    )
}
