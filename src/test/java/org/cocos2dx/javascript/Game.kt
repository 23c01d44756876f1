package org.cocos2dx.javascript

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.SdkHolder
import com.torrora.server.AccountServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Drives the game as a user does, and reads what reaches the JS bridge and the stand-ins' logs. */
object Game {
    fun start(): AppActivity = Robolectric.buildActivity(AppActivity::class.java).setup().get()

    /** Runs what is queued on the main looper, and lets a second of clock pass (debounced clicks). */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun logs(tag: String): List<String> {
        idle()
        return ShadowLog.getLogsForTag(tag).map { it.msg }
    }

    fun bridge() = logs("JSBridge")

    /** Signs in through SDKAdapter; gives the token and userId that JS received. */
    fun login(): Pair<String, String> {
        SDKAdapter.login()
        val call = Regex("""sdkApi\.verifyToken\(\{token:"(.+)",userId:"(.+)"\}\);""")
        val (token, uid) = call.matchEntire(bridge().last())!!.destructured
        return token to uid
    }

    /** The code the account server mailed last to email. */
    fun mailedCode(email: String): String =
        Regex("""mail to \Q$email\E: .* (\d{6})""").find(logs("AccountServer").last { "mail to $email:" in it })!!.groupValues[1]

    fun wrongCode(code: String) = "${(code.toInt() + 1) % 1000000}".padStart(6, '0')

    /** Binds email, through the account server, to an account of another device. */
    fun bindOnAnotherAccount(email: String) = bind(AccountServer.get().guestLogin("device-of-$email")["token"], email, "secret9")

    private fun bind(token: String?, email: String, password: String) {
        AccountServer.get().sendCode(email, AccountServer.CODE_BIND)
        AccountServer.get().bindEmail(token, email, mailedCode(email), password)
    }

    /** Starts the game signed in to an account whose email and password are bound. */
    fun startWithEmail(email: String, password: String): AppActivity {
        val game = start()
        login()
        bind(SdkHolder.instance().user!!.token, email, password)
        login()
        return game
    }

    fun centerItems(): List<String> {
        idle()
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() }
    }

    /** Opens the user center and taps item; checks the screen that starts and its request code, and shows it. */
    fun <T : Activity> openFromCenter(game: AppActivity, item: String, screen: Class<T>, requestCode: Int): ActivityController<T> {
        SDKAdapter.center()
        val items = centerItems()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.indexOf(item))
        val started = shadowOf(game).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        assertEquals(requestCode, started.requestCode)
        return Robolectric.buildActivity(screen, started.intent).setup()
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun dialogMessage(): String {
        idle()
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }
}
