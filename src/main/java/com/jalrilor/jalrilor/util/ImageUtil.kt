package com.jalrilor.jalrilor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream

object ImageUtil {
    class GlideCircleTransform(ctx: Context?) : com.jalrilor.jalrilor.util.GlideCircleTransform(ctx)

    /** Scales down to at most w pixels wide and re-encodes as JPEG at the given quality. */
    fun compressBitmap(bm: Bitmap, w: Int, quality: Int): Bitmap {
        val scaled = if (bm.width > w) Bitmap.createScaledBitmap(bm, w, bm.height * w / bm.width, true) else bm
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
    }

    /** The centred square of the bitmap, cut to a circle. */
    fun toRoundBitmap(bm: Bitmap): Bitmap {
        val size = Math.min(bm.width, bm.height)
        val square = Bitmap.createBitmap(bm, (bm.width - size) / 2, (bm.height - size) / 2, size, size)
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = size / 2f
        Canvas(result).drawCircle(r, r, r, paint)
        return result
    }

    fun setUri(ctx: Context, uri: String, iv: ImageView, error: Drawable) {
        Glide.with(ctx).load(uri).error(error).into(iv)
    }
}
