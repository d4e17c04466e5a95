/*
 * Makes a numeric password field limited to six characters and reports each text change to a
 * listener. afterTextChanged sends the whole text to passwordChange and putPassword, and calls
 * passwordComplete once the text reaches six digits.
 */
package com.jalrilor.jalrilor.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

/** Entry of the 6-digit wallet password, shown as dots; reports every change to its listener. */
class PasswordView(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {

    interface PasswordListener {
        fun passwordChange(changeText: String?)
        fun passwordComplete()
        fun keyEnterPress(password: String?, isComplete: Boolean)
        fun putPassword(password: String?)
    }

    private var listener: PasswordListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Replaces, rather than adds to, any filters set in the layout.
        filters = arrayOf(InputFilter.LengthFilter(6))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                listener?.passwordChange(s.toString())
                listener?.putPassword(s.toString())
                // Fires again each time the text returns to six digits, e.g. after deleting and
                // retyping the last one. Deletions are reported to the other two methods as well.
                if (s?.length == 6) listener?.passwordComplete()
            }
        })
    }

    fun setPasswordListener(passwordListener: PasswordListener) {
        listener = passwordListener
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Reports Enter with the text and whether it is complete, then lets the default key
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_ENTER) listener?.keyEnterPress(text.toString(), text.length == 6)
        return super.onKeyDown(keyCode, event)
    }
}
