/*
 * Checks typed emails, passwords and codes; each check is false for null, and each regex must
 * match the whole string.
 */
package com.billing.util

import android.util.Patterns

object InputValidator {
    /** 6 to 20 printable ASCII characters, no spaces. */
    private val password = Regex("[\\x21-\\x7E]{6,20}")
    /**
     * Exactly six digits: 123456 passes, 12345 fails.
     */
    private val code = Regex("\\d{6}")

    fun isValidEmail(email: String?) = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isValidPassword(password: String?) = password != null && this.password.matches(password)

    fun isPasswordValid(password: String?) = isValidPassword(password)

    fun isValidCode(code: String?) = code != null && this.code.matches(code)
}
