/*
 * Builds a dialog with no title from a title, content and two button texts, and forwards taps to a
 * listener set afterwards.
 */
package com.jalrilor.jalrilor.widget

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.jalrilor.jalrilor.R

/** A question with a cancel (left) and a confirm (right) button; the listener decides what closes it. */
class ConfirmDialog(context: Context?, title: String, content: String, left: String, right: String) : Dialog(context!!) {

    /**
     * Null until setClicklistener runs, and until then both buttons do nothing. Neither button
     * dismisses the dialog on its own.
     */
    private var clickListener: ClickListenerInterface? = null

    interface ClickListenerInterface {
        fun doConfirm()
        fun doCancel()
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.widget_confirm_dialog)
        findViewById<TextView>(R.id.confirm_dialog_title).text = title
        findViewById<TextView>(R.id.confirm_dialog_content).text = content
        // The left button always maps to doCancel and the right one to doConfirm, whatever texts
        // they are given.
        findViewById<TextView>(R.id.confirm_dialog_left).apply { text = left; setOnClickListener { clickListener?.doCancel() } }
        findViewById<TextView>(R.id.confirm_dialog_right).apply { text = right; setOnClickListener { clickListener?.doConfirm() } }
    }

    fun setClicklistener(clickListenerInterface: ClickListenerInterface) {
        clickListener = clickListenerInterface
    }
}
