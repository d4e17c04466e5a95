package com.jalrilor.jalrilor.base

/** The answer header every backend reply carries; also posted on EventBus as (position, text). */
data class Header(
    val rspCode: Int,
    val rspMsg: String
)
