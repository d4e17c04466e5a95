/*
 * One payment option whose status flag, unlike its other fields, can be reassigned.
 */
package com.jalrilor.jalrilor.Bean

data class PayInfo(val type:String,val icon:Int,val title:String,var status:Boolean )
