package com.torrora.android.sdk

/** The SDK's manager under the name the account screens use. */
typealias SdkManager = QuickGameManager
