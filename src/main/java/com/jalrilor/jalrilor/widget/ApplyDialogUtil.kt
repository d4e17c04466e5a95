/*
 * Builds a dialog with no title from the given title, content and button texts, and routes its
 * single button to a listener.
 */
package com.jalrilor.jalrilor.widget

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.jalrilor.jalrilor.R

/** A notice with one button ("我知道了"); the listener decides what the button does. */
class ApplyDialogUtil(context: Context?, title: String, content: String, button: String) : Dialog(context!!) {

    private var clickListener: ClickListenerInterface? = null

    /**
     * A fun interface, so the listener can be passed as a lambda. The dialog does not close
     * itself, so doCancel must dismiss it if needed.
     */
    fun interface ClickListenerInterface {
        fun doCancel()
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.widget_apply_dialog)
        findViewById<TextView>(R.id.apply_dialog_title).text = title
        findViewById<TextView>(R.id.apply_dialog_content).text = content
        findViewById<TextView>(R.id.apply_dialog_button).apply { text = button; setOnClickListener { clickListener?.doCancel() } }
    }

    fun setClicklistener(clickListenerInterface: ClickListenerInterface) {
        clickListener = clickListenerInterface
    }
}
