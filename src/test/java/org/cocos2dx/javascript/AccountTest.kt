/*
 * Robolectric tests of guest sign-in, logout and the user center, driven through Game and
 * SDKAdapter: sign-in stores the user and adds the float view, logout clears both, and the center
 * opens both from the game and from the float view.
 */
package org.cocos2dx.javascript

import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkHolder
import com.torrora.android.sdk.user.BindEmailActivity
import org.cocos2dx.javascript.Game.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Test
    fun loginSendsTheServersTokenToJsAndShowsTheFloatView() {
        val game = Game.start()
        val (token, uid) = Game.login()
        val user = SdkHolder.instance().user!!
        assertEquals(user.token to user.uid, token to uid)
        assertNotNull(game.findViewById<View>(R.id.qg_float_view))

        // After logout and a new start, the device id saved at first sign-in is reused, so the uid
        // must repeat.
        SDKAdapter.logout()
        Game.start()
        assertEquals("the same device keeps its account", uid, Game.login().second)
    }

    @Test
    fun logoutReachesJsAndRemovesTheFloatView() {
        val game = Game.start()
        Game.login()
        SDKAdapter.logout()
        assertTrue("sdkApi.logoutCallBack();" in Game.bridge())
        assertNull(game.findViewById<View>(R.id.qg_float_view))
        assertNull(SdkHolder.instance().user)
    }

    @Test
    fun userCenterOpensFromJsAndFromTheFloatView() {
        val game = Game.start()
        Game.login()
        Game.openFromCenter(game, "Bind email", BindEmailActivity::class.java, 507)
        game.tap(R.id.qg_float_view)
        // A new guest has no bound email, so the float view's center lists only Bind email.
        assertEquals(listOf("Bind email"), Game.centerItems())
    }
}
