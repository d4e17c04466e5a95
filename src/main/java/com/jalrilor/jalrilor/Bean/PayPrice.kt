/*
 * Pairs a shared Header with a Body of prepay and signing strings, every one of which may be null.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class PayPrice(val header : Header , val body : Body){
    data class Body(val appid:String?,val noncestr:String?,val partnerid:String?,val prepayid:String?,val timestamp:String?,val sign:String?,val package_name:String?)
}
