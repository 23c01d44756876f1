/*
 * Checks SDKAdapter.pay against the billing client. Here the client logs the purchase flow and,
 * unless letNextPurchaseThrough was called, answers USER_CANCELED on the main looper. outcomes
 * keeps the QuickGameManager lines starting "pay ", which carry the order's ext, playerId,
 * response code and debug message. A payload missing a key must start no flow at all.
 */
package org.cocos2dx.javascript

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayTest {
    private val order = mapOf(
        "goodsName" to "60 gems", "ext" to "order-7", "productId" to "com.huyenthoaisanquy.gg.pack1", "price" to "4.99",
        "playerId" to "p1", "playerName" to "Ann", "playerLevel" to "5", "serverId" to "s1", "serverName" to "S1", "vipLevel" to "0")

    private fun outcomes() = Game.logs("QuickGameManager").filter { it.startsWith("pay ") }

    @Test
    fun payBuysTheProductThroughGooglePlay() {
        Game.start()
        SDKAdapter.pay(JSONObject(order).toString())
        assertEquals(listOf("purchase flow for com.huyenthoaisanquy.gg.pack1"), Game.logs("BillingClient"))
        // The cancel result arrives through a posted callback; Game.logs idles the main looper
        // first, so the result is already logged.
        assertEquals(listOf("pay order-7 for role p1: response ${BillingResponseCode.USER_CANCELED} User canceled the purchase"), outcomes())

        // The flag is consumed by the very next launch only.
        BillingClient.letNextPurchaseThrough()
        SDKAdapter.pay(JSONObject(order).toString())
        // OK comes with an empty debug message, hence the trailing space.
        assertEquals("pay order-7 for role p1: response ${BillingResponseCode.OK} ", outcomes().last())
    }

    @Test
    fun payWithAKeyMissingStartsNoPurchase() {
        Game.start()
        SDKAdapter.pay(JSONObject(order - "price").toString())
        // Neither a purchase flow nor an outcome line appears.
        assertEquals(emptyList<String>(), Game.logs("BillingClient") + outcomes())
    }
}
