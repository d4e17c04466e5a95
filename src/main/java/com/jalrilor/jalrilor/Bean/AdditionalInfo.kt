/*
 * Holds a service time and demand content as plain strings.
 */
package com.jalrilor.jalrilor.Bean

data class AdditionalInfo(
        val ServiceTime: String,
        val DemandContent: String)
