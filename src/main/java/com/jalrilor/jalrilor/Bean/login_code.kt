/*
 * Wraps only a Header of rspCode and rspMsg; code_login reuses this nested Header type.
 */
package com.jalrilor.jalrilor.Bean

data class login_code(
        val  header: Header

){
 data class Header(
         val  rspCode: Int,
         val  rspMsg : String

 )
}
