package com.jalrilor.jalrilor.Bean

/** One comment row with the master's answer (may be ""). */
data class comment(val userName: String, val headImg: String, val commentTime: String, val content: String, val masterContent: String)
