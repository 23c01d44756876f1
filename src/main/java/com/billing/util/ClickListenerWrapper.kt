package com.billing.util

import android.os.SystemClock
import android.view.View

/** Passes a click on unless it comes within 500 ms of the last one, so a double tap sends one request. */
class ClickListenerWrapper(private val listener: View.OnClickListener) : View.OnClickListener {
    private var nextClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now < nextClick) return
        nextClick = now + 500
        listener.onClick(v)
    }
}
