package com.jalrilor.jalrilor.Bean

/** One followed master. */
data class followitem(
        val masterId: Int,
        val headimg: String,
        val masterName: String,
        val isDeposit: Int,
        val depositMoney: String,
        val serviceCount: Int,
        val score: String,
        val attentionCount: Int
)
