package com.jalrilor.jalrilor.Bean

/** One price raise. */
data class fareitem(val price: String, val remark: String, val createTime: String)
