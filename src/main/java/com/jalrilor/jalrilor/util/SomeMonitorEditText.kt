package com.jalrilor.jalrilor.util

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

class SomeMonitorEditText {
    /** Keeps the button enabled, with the enabled background, only while every field has text. */
    fun SetMonitorEditText(button: View, enabledRes: Int, disabledRes: Int, vararg edits: EditText) {
        val update = {
            val full = edits.all { it.text.isNotEmpty() }
            button.isEnabled = full
            button.setBackgroundResource(if (full) enabledRes else disabledRes)
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = update()
        }
        edits.forEach { it.addTextChangedListener(watcher) }
        update()
    }
}
