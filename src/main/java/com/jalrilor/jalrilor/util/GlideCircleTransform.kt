package com.jalrilor.jalrilor.util

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/** Glide transformation that crops the image to a centred circle. */
open class GlideCircleTransform(ctx: Context?) : BitmapTransformation(ctx) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
            ImageUtil.toRoundBitmap(toTransform)

    override fun getId(): String = javaClass.name
}
