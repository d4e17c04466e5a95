/*
 * Models the profile answer. One Body class serves both calls, so each screen reads only the part
 * that its own call fills.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * The "me" page: the new API fills the flat fields, the legacy userhome call fills userinfo.
 */
data class Me(val header: Header, val body: Body) {
    data class Body(
            val user_name: String,
            val head_img: String,
            val balance: String,
            val coupon_num: Int,
            val is_auth: Int,
            val user_type: Int,
            val name: String,
            val ID_number: String,
            val is_new_message: Int,
            val is_set_wallet_pwd: Int,
            val userinfo: Userinfo
    ) {
        /**
         * usertype here is a String while the flat user_type is an Int, so the two cannot be
         * compared directly.
         */
        data class Userinfo(val headimg: String, val username: String, val usertype: String, val address: String, val inviteCode: String)
    }
}
