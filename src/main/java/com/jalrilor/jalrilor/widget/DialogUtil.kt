/*
 * Shows a centred dialog built from a layout resource, sized to 80% of the display width. One
 * button dismisses the dialog and the other runs the caller's listener. The most recent dialog is
 * held in one shared field, so each call to show replaces the earlier reference.
 */
package com.jalrilor.jalrilor.widget

import android.app.Activity
import android.app.Dialog
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.jalrilor.jalrilor.R

object DialogUtil {

    private var dialog: Dialog? = null

    fun show(context: Activity, positiveBtnListener: View.OnClickListener): Dialog? {
        this.dialog = Dialog(context)
        this.dialog?.setContentView(R.layout.pass_dialog)
        // A transparent window background lets the layout's own background set the visible shape.
        this.dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val window: Window? = this.dialog?.window
        window?.setGravity(Gravity.CENTER)
        val m: WindowManager = context.windowManager
        val d: Display = m.defaultDisplay
        val p: WindowManager.LayoutParams? = window?.attributes
        // For example, a 1080px-wide display gives a width of 864px. The attributes are assigned
        // back on the next line so the window applies the new width.
        p?.width = (d.width * 0.8).toInt()
        window?.attributes = p
        this.dialog?.show()
        this.dialog?.findViewById<TextView?>(R.id.pass_false)?.setOnClickListener {
            hideDialog(dialog)
        }
        // Nothing here dismisses the dialog for this button. The caller can close it through the
        // returned Dialog or hideDialog.
        this.dialog?.findViewById<TextView?>(R.id.pass_true)?.setOnClickListener(positiveBtnListener)
        return this.dialog
    }

    /**
     * Accepts null, so the possibly null result of show can be passed in directly.
     */
    fun hideDialog(dialog: Dialog?) {
        if (dialog != null) {
            dialog.dismiss()
        }
    }
}
