/*
 * Pairs a full image URL with its thumbnail URL, both non-null.
 */
package com.jalrilor.jalrilor.Bean

data class ImageEntity(val img_url: String, val img_thumb_url: String)
