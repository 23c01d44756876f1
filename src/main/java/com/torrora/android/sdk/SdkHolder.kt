package com.torrora.android.sdk

import android.app.Activity
import com.torrora.android.sdk.bean.QGUserData

/**
 * What the SDK holds while the game runs: the game activity (kept in step by QuickGameManager's
 * lifecycle calls) and the signed-in user.
 */
class SdkHolder private constructor() {
    var gameActivity: Activity? = null
    var user: QGUserData? = null

    fun activity(): Activity = gameActivity ?: throw IllegalStateException("The SDK has no game activity")

    companion object {
        private val holder = SdkHolder()

        @JvmStatic
        fun instance() = holder
    }
}
