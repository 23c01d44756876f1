/*
 * An OK-only dialog whose message travels in its arguments; show and showWithConfirm set the
 * message and listener, then add the dialog under one tag.
 */
package com.billing.util

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A message with an OK button. */
class MessageDialog : DialogFragment() {

    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * Runs when OK is tapped; when it is null, OK only closes the dialog.
     */
    private var listener: OnConfirmListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onConfirm() }
            .create()

    /** Shows message (not a fragment tag). */
    override fun show(manager: FragmentManager, message: String?) = showWithConfirm(manager, message.orEmpty(), null)

    fun showWithConfirm(manager: FragmentManager, message: String, listener: OnConfirmListener?) {
        this.listener = listener
        // onCreateDialog reads the message back from here when the dialog is built.
        arguments = Bundle().apply { putString("message", message) }
        super.show(manager, "MessageDialog")
    }

    companion object {
        @JvmStatic
        fun newInstance() = MessageDialog()
    }
}
