/*
 * Holds an Int id and a String name as a plain value type.
 */
package com.jalrilor.jalrilor.Bean

data class WorkerHome(
        val id:Int,
        val name:String
)
