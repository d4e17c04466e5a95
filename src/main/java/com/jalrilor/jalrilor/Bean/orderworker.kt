/*
 * Models the nearby master answer: a body wrapping orderworker_item rows.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** Masters near the user who do the service. */
data class orderworker(val header: Header, val body: Body) {
    data class Body(val masterList: List<orderworker_item>)
}
