/*
 * Holds one SDK instance shared by the game: init fetches the server's config into
 * AppConfigHolder, login signs the device in as a guest and stores the user in SdkHolder, and the
 * float view and user center open account screens picked by whether an email is bound. pay runs
 * one Google Play purchase per call over its own BillingClient, and the AppsFlyer and role calls
 * forward data. init must come first, since login and logout reach the game only through the
 * callback it stores; the lifecycle calls keep SdkHolder's game activity current.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.appsflyer.AppsFlyerLib
import com.billing.util.AppConfigHolder
import com.billing.util.callServer
import com.billing.util.isSuccess
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.server.AccountServer
import java.util.UUID

/**
 * The SDK's manager: init, guest sign-in, logout, the float view and user center, Google Play pay,
 * AppsFlyer events and role info. Its answers reach the game through the callbacks given to init.
 */
class QuickGameManager private constructor() {

    /**
     * The game's answers; onLoginFinished gets a null user and the server's error code when
     * sign-in fails.
     */
    interface SDKCallback {
        fun onLoginFinished(userData: QGUserData?, userHolder: QGUserHolder)
        fun onInitFinished(status: Boolean, message: String)
        fun onLogout()
        fun onGooglePlaySub(signature: String, orderStr: String, sync: Boolean, googlePlayEnvironment: Boolean)
    }

    /**
     * The outcome of pay; status is Google Play's response code as text, such as 1 for a cancel.
     */
    interface QGPaymentCallback {
        fun onPaySuccess(status: String, orderId: String, message: String, msg: String)
        fun onPayFailed(status: String, orderId: String, message: String)
        fun onPayCancel(status: String, orderId: String, message: String)
    }

    /**
     * The shared SdkHolder, which the account presenters also read for the user's token.
     */
    private val holder = SdkHolder.instance()
    private var callback: SDKCallback? = null
    /**
     * The float view shown now, kept so a later call can remove it.
     */
    private var floatView: View? = null

    fun init(activity: Activity, productCode: String, callback: SDKCallback) {
        holder.gameActivity = activity
        this.callback = callback
        // A refusal ends init here with the server's message, and AppConfigHolder keeps its
        // earlier config.
        val config = callServer({ callback.onInitFinished(false, it.getMessage()) }) { initConfig(productCode) } ?: return
        // Only closeBdMailVerify is kept from the answer; the account screens read it through
        // AppConfigHolder.
        AppConfigHolder.setInitConfig(config["closeBdMailVerify"].toBoolean())
        Log.i(TAG, "init finished for $productCode")
        callback.onInitFinished(true, "")
    }

    /** Signs this device in as a guest; the device id is kept, so the next start gets the same account. */
    fun login(activity: Activity) {
        // The device id lives in the qg_sdk preferences; the first login makes a random UUID and
        // saves it, and later ones reuse it, so the device keeps its guest account.
        val prefs = activity.getSharedPreferences("qg_sdk", Context.MODE_PRIVATE)
        val deviceId = prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
        // On refusal the game gets a null user and a holder carrying the error code.
        val answer = callServer({ callback?.onLoginFinished(null, QGUserHolder(it.getCode())) }) { guestLogin(deviceId) } ?: return
        val user = QGUserData(answer.getValue("uid"), answer.getValue("displayUid"), answer.getValue("token"))
        holder.user = user
        // An answer with no email or an empty one marks the account unbound, which decides the
        // user center's items.
        AppConfigHolder.setEmailBound(answer["email"].orEmpty().isNotEmpty())
        callback?.onLoginFinished(user, QGUserHolder(QGUserHolder.SUCCESS))
    }

    fun logout(activity: Activity) {
        // The user and the bound flag are cleared before the game hears of it, so a later center
        // shows the unbound items.
        holder.user = null
        AppConfigHolder.setEmailBound(false)
        removeFloatView()
        callback?.onLogout()
    }

    fun showFloatView(activity: Activity) {
        // The login callback may hold the activity from init; the float view goes on the live one.
        val host = holder.gameActivity ?: activity
        // Removing first keeps at most one float view across repeated calls.
        removeFloatView()
        floatView = Button(host).apply {
            // The tests find the button by this id.
            id = R.id.qg_float_view
            setText(R.string.qg_float_view)
            setOnClickListener { enterUserCenter(host) }
        }
        // Added over the content at the top end of the host.
        host.addContentView(floatView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    private fun removeFloatView() {
        // A view already detached has no parent and is only forgotten.
        floatView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        floatView = null
    }

    /** The account screens that fit the account: binding while no email is bound, else changing it or the password. */
    fun enterUserCenter(activity: Activity) {
        // Each label is paired with its action, so the tapped index picks both; a bound account
        // gets two items, an unbound one only the bind item.
        val items: List<Pair<Int, () -> Unit>> = if (AppConfigHolder.isEmailBound()) listOf(
            R.string.qg_center_change_email to { EmailBindChangeActivity.start(activity) },
            R.string.qg_center_change_password to { ChangePwdActivity.start(activity) })
        else listOf(R.string.qg_center_bind_email to { BindEmailActivity.start(activity) })
        AlertDialog.Builder(activity)
            .setItems(items.map { activity.getString(it.first) }.toTypedArray()) { _, which -> items[which].second() }
            .show()
    }

    /** Buys the order's goodsId through Google Play; the outcome reaches callback. */
    fun pay(activity: Activity, order: QGOrderInfo, role: QGRoleInfo, callback: QGPaymentCallback) {
        // A null order id becomes empty text in every callback.
        val orderId = order.productOrderId.orEmpty()
        // lateinit lets finish, declared before the client exists, end its connection; the
        // purchases listener given to the builder calls finish.
        lateinit var client: BillingClient
        // Ends the connection and reports one outcome: success, a cancel, or any other code as a
        // failure.
        fun finish(result: BillingResult) {
            client.endConnection()
            val code = result.responseCode.toString()
            when {
                // On success the order's goodsId goes in the message slot and the debug message
                // last.
                result.isSuccess() -> callback.onPaySuccess(code, orderId, order.goodsId.orEmpty(), result.debugMessage)
                result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED ->
                    callback.onPayCancel(code, orderId, result.debugMessage)
                else -> callback.onPayFailed(code, orderId, result.debugMessage)
            }
            Log.i(TAG, "pay $orderId for role ${role.roleId}: response $code ${result.debugMessage}")
        }
        client = BillingClient.newBuilder(activity).setListener { result, _ -> finish(result) }.build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup is reported at once; a launched flow reports later through the
                // purchases listener.
                if (!billingResult.isSuccess()) return finish(billingResult)
                val launch = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(order.goodsId).build())
                // A flow that fails to launch is reported with the launch result.
                if (!launch.isSuccess()) finish(launch)
            }
        })
    }

    fun appsFlyerEvent(eventName: String, eventValues: Map<String, String>) {
        // holder.activity() throws IllegalStateException while no game activity is held.
        AppsFlyerLib.getInstance().logEvent(holder.activity(), eventName, HashMap<String, Any>(eventValues))
    }

    // AppsFlyer's standard event names and parameter keys
    fun logCompleteTutorialEvent(success: Boolean) = logEvent("af_tutorial_completion", "af_success" to success)

    fun logCreateRoleEvent(accountId: String, playerName: String) =
        logEvent("af_complete_registration", "af_customer_user_id" to accountId, "af_content" to playerName)

    fun logAchieveLevelEvent(level: String) = logEvent("af_level_achieved", "af_level" to level)

    fun logPurchaseEvent(productId: String, currency: String, price: Double) =
        logEvent("af_purchase", "af_revenue" to price, "af_currency" to currency, "af_content_id" to productId)

    /**
     * A repeated key keeps its last value.
     */
    private fun logEvent(eventName: String, vararg values: Pair<String, Any>) {
        AppsFlyerLib.getInstance().logEvent(holder.activity(), eventName, hashMapOf(*values))
    }

    /**
     * Sends every role field under fixed keys, null ones included.
     */
    fun submitRoleInfo(accountId: String, role: QGRoleInfo) {
        AccountServer.get().submitRole(accountId, mapOf(
            "roleId" to role.roleId, "roleName" to role.roleName, "roleLevel" to role.roleLevel,
            "serverId" to role.serverId, "serverName" to role.serverName, "vipLevel" to role.vipLevel,
            "rolePartyName" to role.rolePartyName, "roleBalance" to role.roleBalance))
    }

    /**
     * onCreate and onResume both make the passed activity the game activity.
     */
    fun onCreate(activity: Activity) {
        holder.gameActivity = activity
    }

    fun onStart(activity: Activity) {
        // nothing to do: onCreate and onResume hand the SDK the game activity
    }

    fun onResume(activity: Activity) {
        holder.gameActivity = activity
    }

    fun onPause(activity: Activity) {
        // nothing to do: the SDK keeps no running work to pause
    }

    fun onStop(activity: Activity) {
        // nothing to do: the SDK keeps no running work to stop
    }

    fun onDestroy(activity: Activity) {
        // Clears only the held activity, so a newer one already set by its own onCreate is kept.
        if (holder.gameActivity === activity) holder.gameActivity = null
        // A float view on this activity goes with it, so it is only forgotten.
        if (floatView?.context === activity) floatView = null
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // nothing to do: the account screens record their own results (AppConfigHolder)
    }

    companion object {
        private const val TAG = "QuickGameManager"
        /**
         * Built once when the class loads; getInstance hands out this one manager.
         */
        private val manager = QuickGameManager()

        @JvmStatic
        fun getInstance() = manager
    }
}
