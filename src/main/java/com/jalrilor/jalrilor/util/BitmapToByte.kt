/*
 * Turns a content Uri into a filesystem path by reading the "_data" column of the first row of a
 * query. uri2File wraps that path in a File. getRealPathFromURI returns it as a string.
 */
package com.jalrilor.jalrilor.util

import android.app.Activity
import android.content.ContentResolver
import android.net.Uri

import java.io.File

object BitmapToByte {
    fun uri2File(uri: Uri,context: Activity): File { //通过URI转换成文件
        val proj = arrayOf("_data")
        val actualimagecursor = context.managedQuery(uri, proj, null, null, null)
        val img_path:String
        // With no cursor, the Uri's own path is used as the file path.
        if (actualimagecursor == null) {
            img_path = uri.path
        } else {
            val actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data")
            actualimagecursor.moveToFirst()
            img_path = actualimagecursor.getString(actual_image_column_index)
        }
        return File(img_path)
    }


    fun getRealPathFromURI(contentUri: Uri,content:ContentResolver): String? {
        var res: String? = null
        val proj = arrayOf("_data")
        val cursor = content.query(contentUri, proj, null, null, null)
        // Only the first row is read, so an empty result leaves res null.
        if (cursor!!.moveToFirst()) {
            val column_index = cursor.getColumnIndexOrThrow("_data")
            res = cursor.getString(column_index)
        }
        cursor.close()
        return res
    }
}
