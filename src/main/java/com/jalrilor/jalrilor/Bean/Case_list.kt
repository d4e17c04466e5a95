/*
 * Mutable holder of an integer icon and three strings, each reassignable after construction.
 */
package com.jalrilor.jalrilor.Bean

data class Case_list(var icon: Int,
                    var name: String,
                    var time: String,
                    var message: String)
