/*
 * One id and name pair, matching the fields of Type.Body.
 */
package com.jalrilor.jalrilor.Bean

data class Type_item(
        val Id: Int,
        val UserTypeName: String)
