/*
 * Builds a JSONObject from key-value pairs; a repeated key keeps its last value.
 */
package com.jalrilor.jalrilor.util

import org.json.JSONObject

object JsonUtil {

    fun Json(vararg pair: Pair<String, Any>):JSONObject{

        val json= JSONObject()
        pair.forEach {
                json.put(it.first, it.second)
        }
        return json
    }

}
