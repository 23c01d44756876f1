/*
 * A signed-in user: the uid, the uid shown, and token.
 */
package com.torrora.android.sdk.bean

class QGUserData(val uid: String, val displayUid: String, val token: String)
