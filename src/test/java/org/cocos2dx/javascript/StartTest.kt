/*
 * Checks what starting AppActivity does. SDK initialisation is logged, the activity is registered
 * in SdkHolder, Back is forwarded to the JS bridge, and initPackageInfo sends package and memory
 * details to JS.
 */
package org.cocos2dx.javascript

import com.torrora.android.sdk.SdkHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

// The SDK initialises once a process (a JVM per test class), at the first start: that test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startInitialisesTheSdkAndBackReachesJs() {
        val game = Game.start()
        assertEquals(listOf("init finished for YOUR_PRODUCT_CODE"), Game.logs("QuickGameManager"))
        assertSame(game, SdkHolder.instance().activity())
        game.onBackPressed()
        // Back yields exactly one script on the bridge and nothing else.
        assertEquals(listOf("sdkApi.andoirdBackPressed();"), Game.bridge())
    }

    @Test
    fun startThenPackageInfoReachesJs() {
        Game.start()
        SDKAdapter.initPackageInfo()
        // The regex fixes the packageInfo string and captures the memory figure, which only has to
        // be positive.
        val info = Regex("""sdkApi\.packageInfo = 'com\.torrora\.android\.sdk-1\.0-1';.*sdkApi\.memory=(\d+);.*""")
        assertTrue(info.matchEntire(Game.bridge().single())!!.groupValues[1].toInt() > 0)
    }
}
