/*
 * A dialog with no title that shows the shared loading layout. Unlike CustomDialog, it keeps the
 * default theme and outside-touch behaviour.
 */
package com.jalrilor.jalrilor.widget

import android.app.Dialog
import android.content.Context
import android.view.Window
import com.jalrilor.jalrilor.R

/** The spinner shown while a picture loads. */
class ImageLoadingDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.widget_loading_dialog)
    }
}
