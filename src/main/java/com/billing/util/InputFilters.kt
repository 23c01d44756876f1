package com.billing.util

import android.text.InputFilter

object InputFilters {
    /** Drops Chinese characters (CJK Unified Ideographs, U+4E00 to U+9FFF) from what is typed or pasted. */
    fun create() = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filterNot { it in '\u4E00'..'\u9FFF' }
        if (kept.length == end - start) null else kept
    }

    fun noChineseFilter() = create()
}
