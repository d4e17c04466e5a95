/*
 * Holds a header and a three-level tree in which each Body holds City entries and each City holds
 * Area entries; only statuses is mutable.
 */
package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/**
 * 城市的实体类
 */
data class City(val header: Header, val body: List<Body>) {
    data class Body(val pid: String, val name: String, val city: List<City>,var statuses:Boolean) {
        /**
         * Inside Body, City means this nested class, not the outer one; statuses sits in the
         * constructor, so changing it changes equality.
         */
        data class City(val cid: String, val name: String, val area: List<Area>,var statuses: Boolean) {
            data class Area(val aid: String, val name: String,var statuses: Boolean)
        }
    }
}
