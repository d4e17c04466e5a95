/*
 * Pairs a Header with a Body holding a list of promise strings.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * 功能 :  保服务
 */
data class Promise(val header: Header, val body: Body) {
    data class Body(val promise: List<String>)
}
