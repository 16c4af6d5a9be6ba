/*
 * Tests AppState directly, without UI, inside runTest's scope. The first test writes language and
 * unit through one AppState and resets the globals S.lang and TempUnit.fahrenheit. It then checks
 * that a fresh AppState with fresh Prefs reads them back. The second starts a server on its own,
 * signs in, powers the selected device on, and checks both the app's state and the server's
 * record. It then checks that the session survives a new AppState and ends with signOut.
 */
package cn.britevia.frostflare

import cn.britevia.frostflare.stubs.FakeServer
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** AppState's jobs end to end: through Prefs, and through the app's API client to the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppStateTest {
    /**
     * Each test points AppContext.app at the Robolectric application before any AppState or Prefs
     * is made.
     */
    @Before fun context() { AppContext.app = RuntimeEnvironment.getApplication() }
    /**
     * Clears the server URL so a later test does not reach a stopped server.
     */
    @After fun unset() { System.clearProperty(ServerHost.SERVER_SETTING) }

    @Test
    fun languageAndUnitSurviveRestart() = runTest {
        val first = AppState(this, Prefs())
        // Nothing stored yet: Chinese, Celsius, and no session.
        assertEquals(Lang.ZH, S.lang)
        assertFalse(TempUnit.fahrenheit)
        assertEquals(Route.LOGIN, first.route)

        first.setLanguage(Lang.EN)
        first.setFahrenheit(true)

        // A restart forgets what is held in memory; only Prefs keeps the choices.
        S.lang = Lang.ZH
        TempUnit.fahrenheit = false
        val second = AppState(this, Prefs())
        assertEquals(Lang.EN, S.lang)
        assertTrue(TempUnit.fahrenheit)

        // The other way round survives too.
        second.setLanguage(Lang.ZH)
        second.setFahrenheit(false)
        S.lang = Lang.EN
        TempUnit.fahrenheit = true
        AppState(this, Prefs())
        assertEquals(Lang.ZH, S.lang)
        assertFalse(TempUnit.fahrenheit)
    }

    @Test
    fun signInLoadsDevicesAndACommandLands() = runTest {
        val server = FakeServer.start()
        try {
            System.setProperty(ServerHost.SERVER_SETTING, server.url)
            val sn = "FFC0A1B2C3D4"
            val token = server.addAccount("ana@example.com", "secret1")
            // The paid activation is test-side only.
            server.addCoaster(sn).activate(sn)
            // The coaster is bound through the API with the account's token before any AppState
            // exists, so login finds it already listed.
            FrostflareApi(token).bind(sn, "Desk", null)
            server.markOnline(sn)

            val state = AppState(this, Prefs())
            // login returns a job; join waits for it to finish before the checks.
            state.login("ana@example.com", "secret1").join()
            assertNull(state.error)
            assertEquals(Route.DEVICES, state.route)
            assertEquals("ana@example.com", state.accountEmail)
            assertNotNull(state.accountId)
            assertEquals(listOf(sn), state.devices.map { it.sn })

            state.selected = sn
            // setPower returns a nullable job, and the !! fails the test if none starts with a
            // device selected. After it, busy and pending must both be cleared.
            state.setPower(true)!!.join()
            assertNull(state.error)
            assertNull(state.busy)
            assertNull(state.pending)
            assertEquals(true, state.device?.state?.on)
            assertTrue((server.state(sn)["on"] as JsonPrimitive).boolean)

            // A restart keeps the session.
            val again = AppState(this, Prefs())
            assertEquals(Route.DEVICES, again.route)
            assertEquals("ana@example.com", again.accountEmail)
            again.signOut()
            // A fresh AppState after signOut starts at LOGIN, so the stored session was removed.
            assertEquals(Route.LOGIN, AppState(this, Prefs()).route)
        } finally {
            server.stop()
        }
    }
}
