package com.jalrilor.jalrilor.Bean

/**
 * 功能 :  包服务的基本类
 */
data class Recharge(val content: String,
                    var status: Boolean)
