package com.jalrilor.jalrilor.Bean

import java.io.Serializable

/** A picked place or goods class: key is its level (0 province, 1 city, 2 area) or id. */
data class Info(val key: Int, val id: String, val name: String) : Serializable
