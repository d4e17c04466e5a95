package com.jalrilor.jalrilor.util

import android.text.InputFilter
import android.widget.EditText

object EdittextUtil {
    /** At most maxLen characters, no spaces, and with blockSpecial only letters and digits. */
    fun setEditTextInhibitInputSpaChat(et: EditText, maxLen: Int, blockSpecial: Boolean) {
        val noSpace = InputFilter { source, start, end, _, _, _ ->
            if ((start until end).any { Character.isWhitespace(source[it]) }) "" else null
        }
        val noSpecial = InputFilter { source, start, end, _, _, _ ->
            if ((start until end).any { !Character.isLetterOrDigit(source[it]) }) "" else null
        }
        val filters = arrayListOf(InputFilter.LengthFilter(maxLen), noSpace)
        if (blockSpecial) filters.add(noSpecial)
        et.filters = filters.toTypedArray()
    }

    /** A price: no more than two digits after the point. */
    fun setPricePoint(et: EditText) {
        et.filters = et.filters + InputFilter { source, start, end, dest, dstart, dend ->
            val next = dest.replaceRange(dstart, dend, source.subSequence(start, end))
            val dot = next.indexOf('.')
            if (dot >= 0 && next.length - dot - 1 > 2) "" else null
        }
    }
}
