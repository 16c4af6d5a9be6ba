/*
 * Checks ServerHost's host choice. race returns the index in HOSTS of the first probe that
 * finishes, alternateServes and rehost decide which URLs may move to the second host and how, and
 * the SERVER_SETTING system property routes calls to a local FakeServer. unset clears that
 * property after each test so it cannot leak into the next one.
 */
package cn.britevia.frostflare

import cn.britevia.frostflare.stubs.FakeServer
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ServerHostTest {
    @After fun unset() { System.clearProperty(ServerHost.SERVER_SETTING) }

    @Test
    fun raceTakesTheFirstHostThatConnects() = runBlocking {
        val (a, b) = ServerHost.HOSTS
        // A failing first host makes 1 win, and the second host delayed 500 ms lets 0 win. All
        // probes failing, or all outlasting the 100 ms limit, gives -1.
        assertEquals(1, ServerHost.race(ServerHost.HOSTS, 1_000) { if (it == a) throw IOException() })
        assertEquals(0, ServerHost.race(ServerHost.HOSTS, 1_000) { if (it == b) delay(500) })
        assertEquals(-1, ServerHost.race(ServerHost.HOSTS, 1_000) { throw IOException() })
        assertEquals(-1, ServerHost.race(ServerHost.HOSTS, 100) { delay(5_000) })
    }

    @Test
    fun backupServesOnlyItsPathsAndRehostKeepsTheRest() {
        val (a, b) = ServerHost.HOSTS
        assertTrue(ServerHost.alternateServes("https://$a/api/auth/login"))
        assertTrue(ServerHost.alternateServes("https://$a/ff/devices?x=1"))
        assertFalse(ServerHost.alternateServes("https://$a/ff/quant/settings"))
        assertFalse(ServerHost.alternateServes("https://$a/ff/activation/offer?sn=1"))
        assertFalse(ServerHost.alternateServes("https://$a/api/other"))
        // Only the host changes; port, path and query stay. A URL on some other host is returned
        // as it is.
        assertEquals("https://$b:8443/ff/x?q=1", ServerHost.rehost("https://$a:8443/ff/x?q=1", b))
        assertEquals("https://other.example/ff", ServerHost.rehost("https://other.example/ff", b))
    }

    @Test
    fun theSettingSendsTheAppsCallsToThisMachine() = runBlocking {
        val server = FakeServer.start()
        try {
            System.setProperty(ServerHost.SERVER_SETTING, server.url)
            assertEquals("${server.url}/ff/devices?x=1", ServerHost.route("${Endpoints.FF}/devices?x=1"))
            server.addAccount("ana@example.com", "secret1")
            val token = AccountApi().login("ana@example.com", "secret1")
            assertEquals("ana@example.com", AccountApi().me(token)["email"].toString().trim('"'))
        } finally {
            server.stop()
        }
    }
}
