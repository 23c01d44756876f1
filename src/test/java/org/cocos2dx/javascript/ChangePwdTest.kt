/*
 * Checks the change-password screen reached from the user center, driving it on Robolectric
 * through Game's helpers. Each test signs in to an account whose email is bound under password
 * "secret1", opens ChangePwdActivity, then types the old and new passwords and taps submit. One
 * test follows a success: the success dialog, its positive button closing the screen, and the
 * logout script reaching the JS bridge. It then asks the account server directly whether the
 * password changed. The other test expects three refusals, each shown as a toast while the screen
 * stays open.
 */
package org.cocos2dx.javascript

import android.app.AlertDialog
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkHolder
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.server.AccountServer
import org.cocos2dx.javascript.Game.tap
import org.cocos2dx.javascript.Game.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePwdTest {
    private fun openScreen(email: String): ChangePwdActivity {
        // "secret1" is the old password that every submit in this class starts from.
        val game = Game.startWithEmail(email, "secret1")
        // started without a request code
        return Game.openFromCenter(game, "Change password", ChangePwdActivity::class.java, -1).get()
    }

    private fun ChangePwdActivity.submit(old: String, new: String) {
        type(R.id.et_old_pw, old)
        type(R.id.et_new_pw, new)
        tap(R.id.bt_submit)
    }

    @Test
    fun changePasswordThenLogOut() {
        val screen = openScreen("dan@example.com")
        // The token is read before submitting so the server can still be asked with it after the
        // screen has logged out.
        val token = SdkHolder.instance().user!!.token
        screen.submit("secret1", "secret2")
        assertEquals(screen.getString(R.string.gs_common_msg_success), Game.dialogMessage())
        // Tapping OK finishes the screen and sends logout, and Game.idle runs the posted work
        // before the checks. On the server, changePassword throws Failure 40042 when the old
        // password differs, so the last line passing proves the change was stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Game.idle()
        assertTrue(screen.isFinishing)
        assertTrue("sdkApi.logoutCallBack();" in Game.bridge())
        AccountServer.get().changePassword(token, "secret2", "secret3") // refused unless secret2 is the password now
    }

    @Test
    fun changePasswordRefusals() {
        val screen = openScreen("don@example.com")
        // The account server has no length rule, so this refusal comes from the screen itself.
        screen.submit("secret1", "12")
        assertEquals(screen.getString(R.string.gs_common_error_password_invalid), ShadowToast.getTextOfLatestToast())
        screen.submit("secret1", "secret1")
        assertEquals(screen.getString(R.string.hw_changePassword_can_not_equal), ShadowToast.getTextOfLatestToast())
        screen.submit("wrong11", "secret2")
        // This text is the server's own Failure message for code 40042, shown unchanged.
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
