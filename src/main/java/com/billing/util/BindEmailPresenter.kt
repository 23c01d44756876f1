package com.billing.util

import com.torrora.android.sdk.SdkHolder
import com.torrora.server.AccountServer

/** Email requests of the signed-in account: codes, binding, and the two steps of changing the email. */
class BindEmailPresenter(private val view: BindEmailView) {

    interface BindEmailView {
        fun onSendCodeSuccess()
        fun onBindSuccess()
        fun onSendCodeFailed(error: String)
        fun onBindFailed(error: ErrorInfo)
    }

    private fun token() = SdkHolder.instance().user?.token

    fun requestVerifyCode(email: String, type: Int) {
        callServer({ view.onSendCodeFailed(it.getMessage()) }) { sendCode(email, type) } ?: return
        view.onSendCodeSuccess()
    }

    fun bindEmail(email: String, code: String, password: String) = answer { bindEmail(token(), email, code, password) }

    /** Email change, step 1: email must be the account's own and code the one sent to it. */
    fun checkEmailCode(email: String, code: String) = answer { checkEmailCode(token(), email, code) }

    /** Email change, step 2: moves the account from the checked email to the new one. */
    fun changeEmail(email: String, code: String, newEmail: String, newCode: String) =
        answer { changeEmail(token(), email, code, newEmail, newCode) }

    private inline fun answer(request: AccountServer.() -> Unit) {
        callServer({ view.onBindFailed(it) }, request) ?: return
        view.onBindSuccess()
    }
}
