package com.billing.util

import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.server.AccountServer

/** Email change, step 1: the email bound now and a code sent to it; Next opens step 2 once the server agrees. */
class EmailChangeMainFragment :
    EmailChangeFragment(AccountServer.CODE_CURRENT_EMAIL, R.string.qg_hint_current_email, R.string.qg_btn_next) {
    private var email = ""
    private var code = ""

    override fun submit(email: String, code: String) {
        this.email = email
        this.code = code
        presenter.checkEmailCode(email, code)
    }

    override fun onBindSuccess() {
        (requireActivity() as EmailBindChangeActivity).switchStep(2, email, code)
    }
}
