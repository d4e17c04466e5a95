/*
 * Contract for a view that receives a header background bitmap.
 */
package com.jalrilor.jalrilor.common.header

import android.graphics.Bitmap

interface IHeaderView{

    ///接收header 背景图片
    fun setHeaderBitmap(bitmap:Bitmap)
}
