/*
 * Appends an input filter to whatever filters the layout set. The filter drops code points at or
 * above 0x10000, from 0x2600 to 0x2FFF, and from 0xFE00 to 0xFE0F.
 */
package com.jalrilor.jalrilor.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.EditText

/** An EditText that drops emoji (characters outside the basic plane and pictographic symbols). */
class ForbidEmojiEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    init {
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            var i = start
            while (i < end) {
                val cp = Character.codePointAt(source, i)
                if (cp < 0x2600 || cp in 0x3000..0xFFFF && cp !in 0xFE00..0xFE0F) kept.appendCodePoint(cp)
                i += Character.charCount(cp)
            }
            // Returning null accepts the input unchanged. For example, "a😀" keeps only "a", so "a"
            // replaces the input.
            if (kept.length == end - start) null else kept
        }
    }
}
