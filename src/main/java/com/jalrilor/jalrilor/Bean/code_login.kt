/*
 * Pairs the Header nested in login_code with a Body that holds an access_token and a user_name.
 */
package com.jalrilor.jalrilor.Bean

data class code_login(
       val  header:com.jalrilor.jalrilor.Bean.login_code.Header,
        val  body: Body
){
    data class Body(
            val access_token: String,
            val user_name: String
    )
}
