package com.jalrilor.jalrilor.Bean

/** One trade row. */
data class deal_item(val price: String, val headImg: String, val masterName: String, val createTime: String, val orderName: String)
