/*
 * A loading dialog in the caller's theme that outside touches cannot close; the back key still
 * can.
 */
package com.jalrilor.jalrilor.widget

import android.app.Dialog
import android.content.Context
import com.jalrilor.jalrilor.R

/** The "loading" spinner shown while a request runs. */
class CustomDialog(context: Context?, theme: Int) : Dialog(context!!, theme) {
    init {
        setContentView(R.layout.widget_loading_dialog)
        setCanceledOnTouchOutside(false)
    }
}
