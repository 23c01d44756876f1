/*
 * Changes the signed-in account's password on the account server using its token; a refusal
 * reaches the view as its message, otherwise success is reported.
 */
package com.billing.util

import com.torrora.android.sdk.SdkHolder

class ChangePasswordPresenter(private val view: ChangePasswordView) {

    interface ChangePasswordView {
        fun onChangePasswordSuccess()
        fun onChangePasswordFailed(msg: String)
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        val token = SdkHolder.instance().user?.token
        callServer({ view.onChangePasswordFailed(it.getMessage()) }) { changePassword(token, oldPassword, newPassword) } ?: return
        view.onChangePasswordSuccess()
    }
}
