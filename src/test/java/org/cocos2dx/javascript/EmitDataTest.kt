/*
 * Checks how SDKAdapter.emitData turns one JSON payload into AppsFlyer events and into role info
 * stored by the account server, both read back from their log tags. The payload's "type" and its
 * values decide the result. Type 8 with these values gives purchase events, type 7 gives a level
 * event plus a stored role, and type 4 gives the game-entry and retention events plus a stored
 * role. keys is the base payload, and each call overrides or removes a few entries.
 */
package org.cocos2dx.javascript

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EmitDataTest {
    private val keys = mapOf(
        "playerId" to "p1", "playerName" to "Ann", "playerLevel" to "5", "vipLevel" to "0", "ext" to "", "retentionDays" to "1",
        "preTopUpMoney" to "10", "preTopUpGoodsId" to "1", "preTopUpProductId" to "pack21", "topUpMoney" to "0",
        "accountId" to "100001", "serverId" to "s1", "serverName" to "S1", "playerGem" to "30")

    /** What AppsFlyer and the account server get from one emitData call. */
    private fun emit(keys: Map<String, String>, type: Int): Pair<List<String>, List<String>> {
        // Clearing the log first makes each returned pair hold only this call's lines.
        ShadowLog.clear()
        SDKAdapter.emitData(JSONObject(keys).put("type", type).toString())
        return Game.logs("AppsFlyerLib") to Game.logs("AccountServer")
    }

    @Test
    fun purchaseEventsReachAppsFlyer() {
        Game.start()
        // AppsFlyerLib logs each value map through a TreeMap, so the expected maps are written in
        // key order.
        val (events, roles) = emit(keys + mapOf("preTopUpMoney" to "0", "preTopUpGoodsId" to "21", "topUpMoney" to "4.99"), 8)
        assertEquals(listOf("buy_first {roleId=p1}", "buy_weekcard {roleId=p1}",
            "af_purchase {af_content_id=pack21, af_currency=USD, af_revenue=4.99}"), events)
        // This type-8 payload stores no role.
        assertEquals(emptyList<String>(), roles)
    }

    @Test
    fun typeAndValuesDecideTheEventsAndRoleInfo() {
        Game.start()
        val (levelEvents, levelRoles) = emit(keys + ("playerLevel" to "20"), 7)
        assertEquals(listOf("level20_achieved {roleId=p1}", "af_level_achieved {af_level=20}"), levelEvents)
        // The role line names the payload's accountId, "100001", and carries the new level and the
        // playerId as roleLevel and roleId.
        assertEquals(1, levelRoles.count { it.startsWith("role stored for account 100001: ") && "roleLevel=20" in it && "roleId=p1" in it })

        val (gameEvents, gameRoles) = emit(keys + ("retentionDays" to "3"), 4)
        assertEquals(listOf("enter_game {roleId=p1}", "d3Retention {roleId=p1}"), gameEvents)
        assertEquals(1, gameRoles.size)

        // With retentionDays removed, a type-4 payload sends nothing at all, not even enter_game.
        assertEquals(emptyList<String>() to emptyList<String>(), emit(keys - "retentionDays", 4))
    }
}
