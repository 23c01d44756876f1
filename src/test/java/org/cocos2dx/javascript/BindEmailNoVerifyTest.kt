/*
 * Binds an email with mail verify closed: with closeBdMailVerify set through a system property,
 * the bind screen hides its code row and binds from email and password alone, then toasts and
 * finishes with RESULT_OK.
 */
package org.cocos2dx.javascript

import android.app.Activity
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.BindEmailActivity
import org.cocos2dx.javascript.Game.tap
import org.cocos2dx.javascript.Game.type
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// A JVM of its own (a process): the SDK reads the init config once, at the first start.
@RunWith(RobolectricTestRunner::class)
class BindEmailNoVerifyTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun closeMailVerify() {
            // Set in BeforeClass so it is in place before the first Game.start, when the config is
            // read.
            System.setProperty("accountServer.closeBdMailVerify", "true")
        }
    }

    @Test
    fun bindEmailWithoutACodeWhenMailVerifyIsClosed() {
        val game = Game.start()
        Game.login()
        val screen = Game.openFromCenter(game, "Bind email", BindEmailActivity::class.java, 507).get()
        // No code is sent or typed in this flow.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_code).visibility)
        screen.type(R.id.et_email, "cat@example.com")
        screen.type(R.id.et_password, "secret1")
        screen.tap(R.id.btn_submit)
        assertEquals("Email bound", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }
}
