/*
 * Holds a name and two string values, all read-only after construction.
 */
package com.jalrilor.jalrilor.Bean

data class GoodsTypeBean(val name: String,
                         val value1: String,
                         val value2: String

)
