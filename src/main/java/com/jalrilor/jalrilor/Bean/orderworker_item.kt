package com.jalrilor.jalrilor.Bean

/** One nearby master. */
data class orderworker_item(
        val masterId: Int,
        val name: String,
        val headImg: String,
        val isDeposit: Int,
        val depositMoney: String,
        val serviceCount: Int,
        val score: String,
        val age: String,
        val address: String,
        val jobName: String,
        val selfIntroduction: String
)
