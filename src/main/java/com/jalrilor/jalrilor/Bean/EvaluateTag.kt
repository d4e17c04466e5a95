/*
 * Models the tag list answer; each tag's status is a var, so a tap can flip it in place without
 * copying the row.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** Evaluation tags; status marks the ones picked on screen. */
data class EvaluateTag(val header: Header, val body: List<Body>) {
    data class Body(val tag_id: Int, val tag_name: String, var status: Boolean)
}
