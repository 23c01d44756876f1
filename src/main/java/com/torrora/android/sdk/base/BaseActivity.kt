/*
 * A base activity with at most one loading dialog at a time and two ways to finish: with RESULT_OK
 * or RESULT_CANCELED.
 */
package com.torrora.android.sdk.base

import android.app.Activity
import android.app.ProgressDialog
import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity() {
    private var loading: ProgressDialog? = null

    fun showLoading(message: String) {
        // Dismissing first keeps only one dialog showing.
        dismissLoading()
        loading = ProgressDialog.show(this, null, message)
    }

    fun dismissLoading() {
        loading?.dismiss()
        loading = null
    }

    fun finishWithOK() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun finishWithFail() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
