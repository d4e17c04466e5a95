/*
 * Builds, titles off, fills and shows a loading dialog in one call. Because it is not cancelable,
 * neither back nor outside touches close it; only dismiss() on the returned dialog does.
 */
package com.jalrilor.jalrilor.widget

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.jalrilor.jalrilor.R

/** Shows a spinner with a message ("提交中") and returns the dialog so the caller can close it. */
object LoadinDialog {
    fun show(context: Context, msg: String): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.widget_loading_dialog)
        dialog.findViewById<TextView>(R.id.loading_dialog_text).text = msg
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }
}
