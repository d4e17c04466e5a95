/*
 * Models a response: a status code and message header, then a list of id-name entries.
 */
package com.jalrilor.jalrilor.Bean

data class Type(
         val header: Header,
         val body: List<Body>) {

    data class Header(
            val rspCode: Int, val rspMsg: String)

    data class Body(
            val Id: Int,
            val UserTypeName: String)

}
