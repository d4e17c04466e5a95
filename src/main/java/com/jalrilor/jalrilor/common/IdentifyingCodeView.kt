package com.jalrilor.jalrilor.common

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/** Entry of a 6-digit SMS code; tells its listener when the code is complete or a digit is deleted. */
class IdentifyingCodeView(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {

    interface InputCompleteListener {
        fun inputComplete()
        fun deleteContent()
    }

    private var listener: InputCompleteListener? = null

    val textContent: String
        get() = text.toString()

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(6))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (before > count) listener?.deleteContent()
            }
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 6) listener?.inputComplete()
            }
        })
    }

    fun setInputCompleteListener(inputCompleteListener: InputCompleteListener) {
        listener = inputCompleteListener
    }
}
