/*
 * Shows a centered dialog holding a message, sized to 90% of the screen width, which its error
 * button closes.
 */
package com.jalrilor.jalrilor.util

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.jalrilor.jalrilor.R

object OfferDialogUtil {

    /**
     * Overwritten by each createConfirmDialog call; the close button's listener reads this field
     * when clicked.
     */
    private var dialog: Dialog? = null

    fun createConfirmDialog(context: Activity, message: String): Dialog? {
        dialog = Dialog(context)
        dialog?.setContentView(R.layout.offerdialog)
        dialog?.findViewById<TextView>(R.id.offer_dialog_count)?.let{
            it as TextView
            it.setText(message)
        }
        val window = dialog?.getWindow()
        window?.setGravity(Gravity.CENTER)
        val m = context.getWindowManager()
        val d = m.getDefaultDisplay()
        val p = window?.getAttributes()
        // Example: on a display 1080 pixels wide, (1080 * 0.9).toInt() gives a dialog width of 972
        // pixels.
        p?.width = (d.getWidth() * 0.9).toInt()
        window?.attributes = p
        dialog?.show()
        dialog?.findViewById<View>(R.id.offer_dialog_error)?.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                hideDialog(dialog)
            }

        })
        return dialog
    }

    fun hideDialog(dialog:Dialog?) {
        if (dialog != null) {
            dialog.dismiss()
        }
    }
}
