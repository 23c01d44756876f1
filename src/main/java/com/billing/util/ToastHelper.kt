/*
 * Shows a short toast from text or a string resource; with a null context nothing is shown.
 */
package com.billing.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastHelper {
    fun show(context: Context?, message: String?) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun show(context: Context?, @StringRes resId: Int) {
        if (context != null) show(context, context.getString(resId))
    }
}
