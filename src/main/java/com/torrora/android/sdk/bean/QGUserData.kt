package com.torrora.android.sdk.bean

class QGUserData(val uid: String, @get:JvmName("getdisplayUid") val displayUid: String, val token: String)
