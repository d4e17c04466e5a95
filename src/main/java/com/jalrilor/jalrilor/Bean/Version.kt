/*
 * Pairs a status header with one body holding version text and a download link.
 */
package com.jalrilor.jalrilor.Bean

data class Version(val header: Header,
                   val body: Body) {

    data class Header(
            val rspCode: Int, val rspMsg: String)

    data class Body(
            val versions: String,
            val downloadlink: String)

}
