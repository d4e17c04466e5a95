/*
 * Wraps one mutable isfinish flag; as a data class, equality compares only that flag.
 */
package com.jalrilor.jalrilor.Bean

data class ReServiceBean (
        var isfinish: Boolean
)
