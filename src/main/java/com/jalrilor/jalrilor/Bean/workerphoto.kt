/*
 * Models the photo answer: the body is a bare list of url rows.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** A master's completed-work pictures. */
data class workerphoto(val header: Header, val body: List<Photo>) {
    data class Photo(val url: String)
}
