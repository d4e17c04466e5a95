/*
 * Wraps a lone Header with no body, unlike the other classes here.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

data class Headers(val header: Header)
