package com.billing.util

import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.server.AccountServer

/** Email change, step 2: the new email and a code sent to it; Submit moves the account from step 1's email. */
class EmailChangeBindFragment :
    EmailChangeFragment(AccountServer.CODE_BIND, R.string.qg_hint_new_email, R.string.qg_btn_submit) {

    override fun submit(email: String, code: String) {
        val args = requireArguments()
        presenter.changeEmail(args.getString("email").orEmpty(), args.getString("code").orEmpty(), email, code)
    }

    override fun onBindSuccess() {
        ToastHelper.show(activity, R.string.qg_email_change_success)
        (requireActivity() as BaseActivity).finishWithOK()
    }
}
