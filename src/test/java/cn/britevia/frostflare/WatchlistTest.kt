package cn.britevia.frostflare

import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The watchlist through MainActivity against the server stand-in: the account's list, Quant, and one coaster's choice. */
@RunWith(RobolectricTestRunner::class)
// Height only: a wider window than the default freezes a dialog holding a text field (Robolectric issue 8460).
@Config(qualifiers = "h640dp")
class WatchlistTest {
    private val sn = "FFC0WATCH001"
    // A bound, online coaster, there before the app first lists the devices.
    @get:Rule val rule = AppRule().apply { server.addCoaster(sn).activate(sn).bindTo(sn, email!!).markOnline(sn) }
    private val compose get() = rule.compose
    /**
     * Builds a fresh client on every use, with the current token.
     */
    private val api get() = FrostflareApi(rule.token)

    /**
     * Uses a substring match, so text inside a longer label also counts.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [ok], moving the clocks on (the search debounce waits on Compose's). */
    private fun until(what: String, ok: () -> Boolean) {
        // Allows at most 300 rounds of 100 ms on each clock, about 30 seconds of simulated time,
        // with 5 ms of real sleep per round.
        repeat(300) {
            if (ok()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(5)
        }
        fail("$what never came")
    }

    private fun waitFor(text: String) = until("\"$text\"") { shows(text) }

    private fun click(text: String) {
        val node = hasText(text) and hasClickAction()
        until("\"$text\"") { compose.onAllNodes(node).fetchSemanticsNodes().size == 1 }
        compose.onNode(node).performClick()
    }

    private fun account() = runBlocking(Dispatchers.IO) { api.accountWatchlist() }

    private fun openWatchlist() {
        waitFor(S[S.watchlist])
        // Uses index 0, since more than one node may carry this text.
        compose.onAllNodesWithText(S[S.watchlist])[0].performClick()
        waitFor(S[S.watchlistAccountHint])
    }

    private fun search(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun aSearchedSymbolIsAddedWithItsQuoteAndRemoved() {
        openWatchlist()
        search("AAPL")
        waitFor("Apple Inc.")
        click(S[S.add])
        waitFor("227.52")
        assertEquals(listOf("AAPL"), account().symbols)
        // A symbol the quotes lack is kept, and the list says quotes are unavailable.
        search("688981")
        waitFor("中芯国际")
        click(S[S.add])
        waitFor(S[S.quotesUnavailable])
        // Index 0 is AAPL's row, the first one added, so only 688981 is left.
        compose.onAllNodesWithContentDescription(S[S.delete])[0].performClick()
        until("AAPL removed") { !shows("227.52") }
        assertEquals(listOf("688981"), account().symbols)
        // Without Quant there is neither import nor the alerts switch.
        assertFalse(shows(S[S.watchlistImport]) || shows(S[S.quantAlerts]))
    }

    @Test
    fun anImportFromQuantAddsOnlyTheNewOnesAndAlertsSwitchOn() {
        runBlocking(Dispatchers.IO) { api.setAccountWatchlist(listOf("AAPL")) }
        // The account already has AAPL and Quant has AAPL and MSFT, so the first import adds 1 and
        // the second finds nothing new.
        rule.server.grantQuant(rule.email!!, watch = listOf("AAPL", "MSFT"))
        openWatchlist()
        // A pull reloads the account's Quant.
        until("Quant") {
            // Each round pulls again until the import button appears.
            compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
            shows(S[S.watchlistImport])
        }
        click(S[S.watchlistImport])
        waitFor(S[S.importedN].replace("%d", "1"))
        waitFor("Microsoft Corp.")
        assertEquals(listOf("AAPL", "MSFT"), account().symbols)
        click(S[S.watchlistImport])
        waitFor(S[S.importNothingNew])
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(isToggleable())
        compose.onNode(isToggleable()).performClick()
        // The only toggleable node is the alerts switch. The server's settings may be null, which
        // counts as not yet on.
        until("alerts on") { runBlocking(Dispatchers.IO) { api.quantSettings() }?.alerts == true }
    }

    @Test
    fun aSymbolHiddenOnOneCoasterStaysOnTheAccount() {
        runBlocking(Dispatchers.IO) { api.setAccountWatchlist(listOf("AAPL", "MSFT")) }
        waitFor(sn)
        compose.onAllNodesWithText(sn)[0].performClick()
        // The coaster's settings, from the gear beside its name.
        val gear = hasClickAction() and hasAnySibling(hasText(sn)) and !hasContentDescription(S[S.back]) and !hasContentDescription(S[S.refresh])
        until("the coaster page") { compose.onAllNodes(gear).fetchSemanticsNodes().size == 1 }
        compose.onNode(gear).performClick()
        // The shown-of label for n symbols, with %n fixed at the account's 2.
        val shown = { n: Int -> S[S.watchlistShownOf].replace("%d", "$n").replace("%n", "2") }
        waitFor(shown(2))
        compose.onNode(hasText(shown(2)) and hasClickAction()).performScrollTo().performClick()
        waitFor("Apple Inc.")
        compose.onAllNodes(isToggleable() and hasAnySibling(hasText("Apple Inc.")))[0].performScrollTo().performClick()
        waitFor(shown(1))
        // The coaster's hidden list must become exactly AAPL.
        until("hidden on the coaster") { runBlocking(Dispatchers.IO) { api.deviceWatchlist(sn) }.hidden == listOf("AAPL") }
        assertEquals(listOf("AAPL", "MSFT"), account().symbols)
    }
}
