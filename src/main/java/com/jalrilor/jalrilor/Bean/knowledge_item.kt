/*
 * Holds one article; pv is computed from pV on each read, so the two never differ.
 */
package com.jalrilor.jalrilor.Bean

/** One article row; pv is the same count as pV. */
data class knowledge_item(val title: String, val coverImg: String, val pV: String, val releaseTime: String, val articleUrl: String) {
    val pv get() = pV
}
