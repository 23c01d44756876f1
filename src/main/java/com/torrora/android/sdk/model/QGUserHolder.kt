package com.torrora.android.sdk.model

/** The outcome of a sign-in: SUCCESS, or the account server's error code. */
class QGUserHolder(val stateCode: Int) {
    companion object {
        const val SUCCESS = 1
    }
}
