/*
 * Holds one message record as five strings, and is Serializable so it can be written out whole.
 */
package com.jalrilor.jalrilor.Bean

import java.io.Serializable

data class ClentMessageBean(val content_type: String, val message: String, val user_type: String, val order_id: String,val uid:String): Serializable
