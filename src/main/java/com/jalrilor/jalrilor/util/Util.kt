package com.jalrilor.jalrilor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import java.net.URL

object Util {
    /** The image at the URL, or null when it can't be read. */
    fun UrlToBitMap(url: String): Bitmap? = try {
        URL(url).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }

    fun saveImageToGallery(ctx: Context, bm: Bitmap?) {
        MediaStore.Images.Media.insertImage(ctx.contentResolver, bm, System.currentTimeMillis().toString(), null)
    }
}
