/*
 * Holds a header and a body of completion details: a date string and several image lists, each
 * with a matching thumbnail list.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class ConfirmSee(
        val header: Header,
        val body: ConfirmSee.Body
) {
    /**
     * Full and _thumb lists come in pairs, but nothing here checks that paired lists match in
     * length or order.
     */
    data class Body(
             val complete_date: String,
             val complete_img: List<String>,
             val service_sign_img: List<String>,
             val complete_img_thumb: List<String>,
             val service_sign_img_thumb: List<String>,
             val measure_img: List<String>,
             val measure_img_thumb: List<String>
    )
}
