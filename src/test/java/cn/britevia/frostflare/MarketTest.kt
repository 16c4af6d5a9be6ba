package cn.britevia.frostflare

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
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

/** The picture market through MainActivity against the server stand-in: feed, add, report, share and my shares. */
@RunWith(RobolectricTestRunner::class)
// Height only: a wider window than the default freezes a dialog holding a text field (Robolectric issue 8460).
@Config(qualifiers = "h640dp")
class MarketTest {
    @get:Rule val rule = AppRule()
    private val compose get() = rule.compose
    private val api get() = FrostflareApi(rule.token)

    /** A real JPEG of one colour, so each picture's bytes differ. */
    private fun jpeg(rgb: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(560, 170, BufferedImage.TYPE_INT_RGB).apply { graphics.apply { color = java.awt.Color(rgb); fillRect(0, 0, 560, 170) } }, "jpg", it)
    }.toByteArray()

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [ok], moving the main looper's clock on (the search debounce waits on it). */
    private fun until(what: String, ok: () -> Boolean) {
        repeat(300) {
            if (ok()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        fail("$what never came")
    }

    private fun waitFor(text: String) = until("\"$text\"") { shows(text) }

    /** Clicks the one clickable [text] (the last, topmost, one when [last]). */
    private fun click(text: String, last: Boolean = false) {
        val node = hasText(text) and hasClickAction()
        until("\"$text\"") { compose.onAllNodes(node).fetchSemanticsNodes().size.let { if (last) it > 1 else it == 1 } }
        compose.onAllNodes(node).onLast().performClick()
    }

    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    private fun openLibrary() {
        waitFor(S[S.library])
        compose.onAllNodesWithText(S[S.library])[0].performClick()
        waitFor(S[S.galleryMine])
    }

    private fun openMarket() { openLibrary(); click(S[S.galleryMarket]) }

    private fun quota(left: Int) = S[S.shareRemaining].replace("%d", "$left").replace("%n", "10")

    @Test
    fun anotherAccountsListingIsFoundBySearchAndAddedToMyPictures() {
        rule.server.seedListing(BOB, "Sunset Pier", jpeg(0xFF8800))
        rule.server.seedListing(BOB, "Snowy Peak", jpeg(0xEEEEFF))
        openMarket()
        waitFor("Sunset Pier")
        waitFor("Snowy Peak")
        type("snow")
        until("the search narrows") { !shows("Sunset Pier") }
        waitFor("Snowy Peak")
        type("zzz")
        waitFor(S[S.noResults].replace("%s", "zzz"))
        type("snow")
        waitFor("Snowy Peak")
        click(S[S.addToLibrary])
        waitFor(S[S.addedToLibrary])
        waitFor(S[S.inLibrary])
        val img = runBlocking(Dispatchers.IO) { api.library() }.images.single()
        assertEquals("Snowy Peak" to "market", img.name to img.origin)
    }

    @Test
    fun scrollingLoadsTheNextPageUpToTheEnd() {
        // Popular first: Card 01 has the most adds, Card 25 the fewest; a page holds 20.
        for (i in 1..25) rule.server.seedListing(BOB, "Card %02d".format(i), jpeg(i * 0x0A0A0A), adds = 100 - i)
        openMarket()
        waitFor("Card 01")
        assertFalse(shows(S[S.endOfList]))
        val list = compose.onNode(hasScrollToIndexAction())
        list.performScrollToIndex(19)
        until("the second page") { runCatching { list.performScrollToIndex(25) }.isSuccess }
        waitFor("Card 25")
        waitFor(S[S.endOfList])
    }

    @Test
    fun aReportIsThankedAndASecondOneIsADuplicate() {
        rule.server.seedListing(BOB, "Snowy Peak", jpeg(0xEEEEFF))
        openMarket()
        waitFor("Snowy Peak")
        compose.onAllNodesWithText("Snowy Peak")[0].performClick()
        waitFor(S[S.listingInfoTitle])
        for (answer in listOf(S.reportThanks, S.reportDuplicate)) {
            click(S[S.report])
            waitFor(S[S.reportTitle])
            click(S[S.reportSpam])
            click(S[S.report], last = true)
            waitFor(S[answer])
        }
    }

    @Test
    fun mySharedPictureIsPendingWithTheQuotaLoweredThenRenamedAndWithdrawn() {
        rule.server.seedImage(rule.email!!, "Harbor", jpeg(0x3366AA))
        openLibrary()
        waitFor("Harbor")
        fun share() {
            compose.onAllNodesWithContentDescription(S[S.moreActions])[0].performClick()
            click(S[S.shareToMarket])
            waitFor(S[S.shareTitle])
            click(MarketMeta.DEFAULT_CATEGORIES[0].label)
            click(S[S.shareSubmit])
        }
        share()
        waitFor(S[S.shareSubmitted])
        // The same picture again is refused, and the sheet points to my shares.
        share()
        waitFor(S[S.errAlreadyListed])
        click(S[S.goToShares])
        waitFor(S[S.statusPending])
        waitFor(quota(9))

        // In review, a rename applies at once.
        click(S[S.rename])
        type("Harbour")
        click(S[S.save])
        waitFor(S[S.renamed])
        waitFor("Harbour")
        // Once live, a rename waits for review and the market keeps the old name.
        val id = runBlocking(Dispatchers.IO) { api.marketMine() }.single().id
        rule.server.setListingStatus(id, "live")
        click(S[S.galleryMine])
        click(S[S.galleryShares])
        waitFor(S[S.statusLive])
        click(S[S.rename])
        type("Harbor Lights")
        click(S[S.save])
        waitFor(S[S.renamePending].replace("%s", "Harbor Lights"))

        // Withdrawing asks first.
        click(S[S.withdraw])
        waitFor(S[S.withdrawConfirm])
        click(S[S.withdraw], last = true)
        until("withdrawn") { runBlocking(Dispatchers.IO) { api.marketMine() }.single().status == "withdrawn" }
        waitFor(S[S.statusWithdrawn])
    }

    private companion object {
        const val BOB = "bob@example.com"
    }
}
