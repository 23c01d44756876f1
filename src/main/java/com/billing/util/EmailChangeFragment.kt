package com.billing.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.torrora.android.sdk.R

/**
 * What both steps of the email change share: one layout driven by LoginFormView (email, code and
 * submit), codes of codeType sent through BindEmailPresenter, and its refusals shown to the user.
 */
abstract class EmailChangeFragment(
    private val codeType: Int,
    @StringRes private val emailHint: Int,
    @StringRes private val submitText: Int,
) : Fragment(), BindEmailPresenter.BindEmailView {
    protected val presenter = BindEmailPresenter(this)
    private var form: LoginFormView? = null

    /** Asks the server with the email and code the user entered; onBindSuccess follows when it agrees. */
    protected abstract fun submit(email: String, code: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.qg_fragment_email_change, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<EditText>(R.id.et_email).setHint(emailHint)
        view.findViewById<Button>(R.id.btn_submit).setText(submitText)
        val form = LoginFormView(requireActivity(), view)
        this.form = form
        form.setSendCodeListener(ClickListenerWrapper { presenter.requestVerifyCode(form.getEmail(), codeType) })
        form.setSubmitListener(ClickListenerWrapper {
            val email = form.getEmail().ifEmpty { return@ClickListenerWrapper }
            val code = form.getCode().ifEmpty { return@ClickListenerWrapper }
            submit(email, code)
        })
    }

    override fun onDestroyView() {
        // A countdown still running would keep the old view alive until it ends.
        form?.resetCountdown()
        super.onDestroyView()
    }

    override fun onSendCodeSuccess() {
        form?.startCountdown(60)
        MessageDialog.newInstance().show(parentFragmentManager, getString(R.string.gs_common_msg_send_code_successful))
    }

    override fun onSendCodeFailed(error: String) {
        ToastHelper.show(activity, error)
        form?.resetCountdown()
    }

    override fun onBindFailed(error: ErrorInfo) {
        if (error.getCode() == 40045) {
            DialogHelper.showResultDialog(requireActivity(), getString(R.string.gs_common_title_warning),
                getString(R.string.hw_accountCenter_email_band), null)
        } else {
            ToastHelper.show(activity, error.getMessage())
        }
    }
}
