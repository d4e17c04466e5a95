package com.jalrilor.jalrilor.module

import com.jalrilor.jalrilor.Bean.Hire

/**
 * OrderInfo_Module reads the request parameters from this and reports the fetched order back
 * through it.
 */
interface Round_OrderInfo {

    val userId_2:String

    val orderId:String

    val md5:String

    fun Success(bean: Hire)

    fun Error(result: String)
}
