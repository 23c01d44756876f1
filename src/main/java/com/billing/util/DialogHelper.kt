/*
 * Shows an alert with a title, a message and one OK button; the listener, which may be null, runs
 * when OK is tapped.
 */
package com.billing.util

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object DialogHelper {
    fun showResultDialog(activity: Activity, title: String, message: String, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, listener).show()
    }
}
