/*
 * Models the unpaid hire order answer. Prices are strings, the wallet and coupon flags are ints,
 * and the offered coupons come as a list.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header
import java.io.Serializable

/** A hire order waiting for payment; coupons travel to the voucher screen as an extra. */
data class Trusteeship(val header: Header, val body: Body) {
    data class Body(
            val order_name: String,
            val service_class: String,
            val order_no: String,
            val master_head: String,
            val master_name: String,
            val service_price: String,
            val other_pay_price: String,
            val order_price: String,
            val has_wallet_pwd: Int,
            val can_use_coupon: Int,
            val coupon: ArrayList<Coupon>,
            val user_balance: String
    ) {
        /**
         * Only Coupon is Serializable, because the coupon list is what leaves this screen as an
         * extra; the rest of Body is not.
         */
        data class Coupon(val coupon_id: Int, val price: String, val coupon_name: String, val expire_time: String) : Serializable
    }
}
