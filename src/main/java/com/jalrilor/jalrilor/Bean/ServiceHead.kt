/*
 * Holds a numeric code and its message as one immutable value.
 */
package com.jalrilor.jalrilor.Bean

data class ServiceHead(val code: Int, val msg: String)
