package com.billing.util

import com.torrora.server.AccountServer

/** A request refused by the account server: its code and message. */
class ErrorInfo(private val code: Int, private val message: String) {
    fun getCode() = code

    fun getMessage() = message
}

/** Sends one request to the account server; a refusal goes to onError as its ErrorInfo and gives null. */
internal inline fun <T> callServer(onError: (ErrorInfo) -> Unit, request: AccountServer.() -> T): T? =
    try {
        AccountServer.get().request()
    } catch (e: AccountServer.Failure) {
        onError(ErrorInfo(e.code, e.message.orEmpty()))
        null
    }
