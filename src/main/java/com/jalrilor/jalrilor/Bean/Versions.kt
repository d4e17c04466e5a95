/*
 * Pairs a shared Header with one Body holding version text, download link and an Int version code.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Versions(
        val header: Header,
        val body: Body
) {
    data class Body(
            val versions: String,
            val downloadlink: String,
            val versionsCode: Int
    )
}
