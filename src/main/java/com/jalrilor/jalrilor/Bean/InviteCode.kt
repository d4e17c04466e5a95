/*
 * Models the invite code check answer; the body holds a single is_has number.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** is_has is 0 when the invite code is unknown. */
data class InviteCode(val header: Header, val body: Body) {
    data class Body(val is_has: Int)
}
