/*
 * Supplies OrderInfo_Module's request parameters and receives its parsed Hire result or error
 * text.
 */
package com.jalrilor.jalrilor.module

import com.jalrilor.jalrilor.Bean.Hire

interface Round_OrderInfo {

    fun getUserId_2():String

    fun getOrderId():String

    fun getMd5():String

    fun Success(bean: Hire)

    fun Error(result: String)
}
