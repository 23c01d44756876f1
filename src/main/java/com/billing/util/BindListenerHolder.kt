package com.billing.util

/** Lets the game hear of a failed bind; no listener until it sets one. */
object BindListenerHolder {
    interface BindFailedListener {
        fun onFailed(code: Int, message: String)
    }

    private var bindFailedListener: BindFailedListener? = null

    fun getBindFailedListener() = bindFailedListener

    fun setBindFailedListener(listener: BindFailedListener?) {
        bindFailedListener = listener
    }
}
