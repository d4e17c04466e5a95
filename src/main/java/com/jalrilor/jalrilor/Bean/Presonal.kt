/*
 * Pairs the shared Header with a Body of personal profile fields: image, names, phone, area,
 * is_auth.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * 功能 :  个人信息的主页
 */
data class Presonal (val header: Header, val body: Body) {
    data class Body(val head_img: String, val name: String, val phone: String, val area: String, val is_auth: Int, val user_name: String)
}
