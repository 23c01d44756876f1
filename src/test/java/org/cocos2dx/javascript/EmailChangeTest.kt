/*
 * Checks the two-step email change opened from the user center with request code 508. Step 1,
 * EmailChangeMainFragment, confirms the current email with a code mailed to it. Step 2,
 * EmailChangeBindFragment, takes the new email and that email's own code. fill reads each code
 * from the account server's mail log, so the send tap must come before reading it. One test walks
 * both steps across an activity recreation and then checks on the server which email is free. The
 * other test covers a wrong code, an email held by another account, and Back.
 */
package org.cocos2dx.javascript

import android.app.Activity
import com.billing.util.EmailChangeBindFragment
import com.billing.util.EmailChangeMainFragment
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.server.AccountServer
import org.cocos2dx.javascript.Game.tap
import org.cocos2dx.javascript.Game.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmailChangeTest {
    private fun openScreen(email: String): ActivityController<EmailBindChangeActivity> {
        val game = Game.startWithEmail(email, "secret1")
        return Game.openFromCenter(game, "Change email", EmailBindChangeActivity::class.java, 508)
    }

    /**
     * The current step is whichever fragment occupies R.id.qg_main_content.
     */
    private fun EmailBindChangeActivity.step() = supportFragmentManager.findFragmentById(R.id.qg_main_content)

    /** Types email, has a code sent to it, and types code(mailed code). */
    private fun EmailBindChangeActivity.fill(email: String, code: (String) -> String = { it }) {
        type(R.id.et_email, email)
        tap(R.id.btn_send_code)
        // mailedCode takes the last log line mailed to this address, so it sees the code from the
        // tap just before, which also idled the looper.
        type(R.id.et_code, code(Game.mailedCode(email)))
    }

    @Test
    fun changeTheBoundEmailInTwoSteps() {
        val controller = openScreen("eve@example.com")
        var screen = controller.get()
        assertTrue(screen.step() is EmailChangeMainFragment)
        screen.fill("eve@example.com")
        screen.tap(R.id.btn_submit)
        screen = controller.recreate().get() // e.g. a rotation: step 2 stays on screen, one step back
        val step2 = screen.step() as EmailChangeBindFragment
        // Step 2 carries the confirmed old email as its "email" argument, which the final change
        // needs alongside the new one.
        assertEquals("eve@example.com", step2.requireArguments().getString("email"))
        // One back-stack entry means Back returns to step 1 rather than closing the screen.
        assertEquals(1, screen.supportFragmentManager.backStackEntryCount)

        screen.fill("eve2@example.com")
        screen.tap(R.id.btn_submit)
        assertEquals("Email changed", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // bindOnAnotherAccount signs in a fresh device "device-of-<email>" and binds the email
        // there. checkFree throws 40045 when any other account already holds it.
        Game.bindOnAnotherAccount("eve@example.com") // refused (40045) unless the old email is free
        try {
            Game.bindOnAnotherAccount("eve2@example.com")
            throw AssertionError("the new email is bound to the account")
        } catch (e: AccountServer.Failure) {
            assertEquals(40045, e.code)
        }
    }

    @Test
    fun changeEmailRefusals() {
        val screen = openScreen("fay@example.com").get()
        // wrongCode adds one to the mailed code modulo 1000000 and pads it to six digits, so
        // "999999" becomes "000000" and never equals the code sent.
        screen.fill("fay@example.com", Game::wrongCode)
        screen.tap(R.id.btn_submit)
        assertEquals("The verification code is wrong or has expired", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.step() is EmailChangeMainFragment)

        screen.fill("fay@example.com")
        screen.tap(R.id.btn_submit)
        // This runs after step 1 has passed, so when step 2 submits, the server refuses the held
        // email with 40045 and the screen shows the already-bound dialog.
        Game.bindOnAnotherAccount("held@example.com")
        screen.fill("held@example.com")
        screen.tap(R.id.btn_submit)
        assertEquals(screen.getString(R.string.hw_accountCenter_email_band), Game.dialogMessage())
        assertFalse(screen.isFinishing)

        // The first Back pops step 2 off the back stack, and idle lets the pop run.
        screen.onBackPressed()
        Game.idle()
        assertTrue(screen.step() is EmailChangeMainFragment)
        screen.onBackPressed() // Back on step 1 closes the screen
        assertTrue(screen.isFinishing)
    }
}
