/*
 * Process-wide login flag; starts false and nothing here persists it.
 */
package com.jalrilor.jalrilor.util

object LoginUtil {
    var login: Boolean = false
}
