package cn.britevia.frostflare

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import cn.britevia.frostflare.stubs.FakeServer
import java.time.Duration
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * Starts the server stand-in, points the app at it (signed in as [email] unless null), then
 * launches MainActivity. [server] and [compose] are the test's handles.
 */
class AppRule(val email: String? = "ana@example.com") : TestRule {
    val server = FakeServer()
    val compose = createAndroidComposeRule<MainActivity>()
    var token = ""

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(object : ExternalResource() {
            override fun before() {
                server.start()
                System.setProperty(ServerHost.SERVER_SETTING, server.url)
                server.setRelease(null)
                if (email != null) {
                    token = server.addAccount(email, PASSWORD)
                    ApplicationProvider.getApplicationContext<Context>()
                        .getSharedPreferences("frostflare", Context.MODE_PRIVATE).edit()
                        .putString("token", token).putString("email", email).commit()
                }
            }
            override fun after() {
                server.stop()
                System.clearProperty(ServerHost.SERVER_SETTING)
            }
        }).around(compose).apply(base, description)

    /** Whether [text] shows somewhere on the screen. */
    fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits for [ok], moving the main looper's clock on by [stepMs] meanwhile: the app's own delays
     * (a refresh's least time, polls, debounces, the Bluetooth scan) wait on it, and Robolectric
     * moves it only when told.
     */
    fun until(what: String = "the condition", timeoutMs: Long = 20_000, stepMs: Long = 100, ok: () -> Boolean) =
        compose.waitUntil(what, timeoutMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            ok()
        }

    /** Waits until [text] shows somewhere on the screen (or, when [gone], until it has gone). */
    fun waitFor(text: String, gone: Boolean = false) = until("\"$text\"") { shows(text) != gone }

    companion object {
        const val PASSWORD = "secret1"
    }
}

/** Marks [sn] activated on the server stand-in's record: the paid step, which only the tests take. */
fun FakeServer.activate(sn: String): FakeServer =
    apply { coaster(sn).apply { activatedAt = System.currentTimeMillis() / 1000; activated = true } }
