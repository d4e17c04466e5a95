package com.jalrilor.jalrilor.base

/** A master's profile (legacy getMasterInfo); phoneNo is masked on screen. */
data class workdetails(val header: Header, val body: Body) {
    data class Body(val name: String, val phoneNo: String?, val serviceName: String, val selfIntroduction: String, val commentCount: String, val goodReputation: String)
}
