/*
 * Holds one order as an integer id plus six text fields.
 */
package com.jalrilor.jalrilor.Bean

 data class Hirees(
    val orderid: Int,
    val light: String,
    val money: String,
    val timer: String,
    val pay: String,
    val order1: String,
    val state: String
)
