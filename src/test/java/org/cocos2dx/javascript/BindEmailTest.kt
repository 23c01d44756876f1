/*
 * Robolectric tests of binding an email from the user center: a full bind with a mailed code, the
 * server's and the form's refusals, and the login form's clear, show-password and no-Chinese
 * rules. Each test starts the game, signs in as a guest and opens the bind screen through the
 * center, then drives it by typing into and tapping views by id.
 */
package org.cocos2dx.javascript

import android.app.Activity
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.BindEmailActivity
import org.cocos2dx.javascript.Game.tap
import org.cocos2dx.javascript.Game.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BindEmailTest {
    private fun openBindScreen(): Pair<AppActivity, BindEmailActivity> {
        val game = Game.start()
        Game.login()
        return game to Game.openFromCenter(game, "Bind email", BindEmailActivity::class.java, 507).get()
    }

    /**
     * Types the email, taps send and returns the code Game reports as mailed to it.
     */
    private fun BindEmailActivity.sendCode(email: String): String {
        type(R.id.et_email, email)
        tap(R.id.btn_send_code)
        return Game.mailedCode(email)
    }

    @Test
    fun bindEmailFromTheUserCenter() {
        val (game, screen) = openBindScreen()
        val code = screen.sendCode("ann@example.com")
        // A sent code disables the send button while the countdown runs and shows the success
        // dialog.
        assertFalse("the countdown runs", screen.findViewById<Button>(R.id.btn_send_code).isEnabled)
        assertEquals(screen.getString(R.string.gs_common_msg_send_code_successful), Game.dialogMessage())

        screen.type(R.id.et_code, code)
        screen.type(R.id.et_password, "secret1")
        // With the right code and a valid password, submit binds, toasts and finishes with
        // RESULT_OK.
        screen.tap(R.id.btn_submit)
        assertEquals("Email bound", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
        // Once bound, the center offers changing the email or the password instead of binding.
        SDKAdapter.center()
        assertEquals(listOf("Change email", "Change password"), Game.centerItems())
    }

    @Test
    fun bindEmailRefusals() {
        val (_, screen) = openBindScreen()
        screen.type(R.id.et_email, "not-an-email")
        // An invalid email is refused by a toast before any request, so nothing is logged under
        // AccountServer.
        screen.tap(R.id.btn_send_code)
        assertEquals(screen.getString(R.string.gs_common_error_email_invalid), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), Game.logs("AccountServer"))

        val code = screen.sendCode("bob@example.com")
        // A wrong code keeps the screen open and shows the server's message as a toast.
        screen.type(R.id.et_code, Game.wrongCode(code))
        screen.type(R.id.et_password, "secret1")
        screen.tap(R.id.btn_submit)
        assertEquals("The verification code is wrong or has expired", ShadowToast.getTextOfLatestToast())

        // another account holds this email
        Game.bindOnAnotherAccount("taken@example.com")
        // A fresh code for an email bound elsewhere gets a warning dialog rather than a toast, the
        // password typed earlier stays, and the screen remains open.
        screen.type(R.id.et_code, screen.sendCode("taken@example.com"))
        screen.tap(R.id.btn_submit)
        assertEquals(screen.getString(R.string.hw_accountCenter_email_band), Game.dialogMessage())
        assertFalse(screen.isFinishing)

        // Leaving by the exit button finishes without RESULT_OK.
        screen.tap(R.id.ib_exit)
        assertTrue(screen.isFinishing)
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun loginFormRules() {
        val (_, screen) = openBindScreen()
        val email = screen.findViewById<EditText>(R.id.et_email)
        val emailClear = screen.findViewById<View>(R.id.iv_email_clear)
        // The clear icon shows while the email has text, empties it and hides again.
        email.setText("ann@example.com")
        assertEquals(View.VISIBLE, emailClear.visibility)
        screen.tap(R.id.iv_email_clear)
        assertEquals("", email.text.toString())
        assertEquals(View.GONE, emailClear.visibility)

        val password = screen.findViewById<EditText>(R.id.et_password)
        val eye = screen.findViewById<View>(R.id.iv_password_eye)
        // Chinese characters are dropped as typed: ab中文c12 keeps abc12.
        password.setText("ab中文c12")
        assertEquals("abc12", password.text.toString())
        assertEquals(View.VISIBLE, eye.visibility)
        // The eye toggles between shown and hidden password text.
        screen.tap(R.id.iv_password_eye)
        assertSame(HideReturnsTransformationMethod.getInstance(), password.transformationMethod)
        screen.tap(R.id.iv_password_eye)
        assertSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)
        // Clearing the password also hides the eye.
        screen.tap(R.id.iv_password_clear)
        assertEquals("", password.text.toString())
        assertEquals(View.GONE, eye.visibility)
    }
}
