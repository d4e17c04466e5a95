package com.jalrilor.jalrilor.util.MD5Util

import java.security.MessageDigest

object MD5Util {
    /** Lower-case hex MD5 of the UTF-8 text. */
    fun encrypt(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
