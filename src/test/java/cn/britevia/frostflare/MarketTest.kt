/*
 * Tests the picture market through MainActivity and AppRule's server. Listings are seeded under
 * the BOB account, and the signed-in account searches, pages, reports, adds and shares them. The
 * screens are driven through click, which waits until the wanted count of clickable nodes appears.
 * Results are checked on screen and through FrostflareApi calls made with the rule's token on the
 * IO dispatcher. jpeg gives each listing a solid colour, so the seeded pictures' bytes differ.
 */
package cn.britevia.frostflare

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
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The picture market through MainActivity against the server stand-in: feed, add, report, share and my shares. */
@RunWith(RobolectricTestRunner::class)
// Height only: a wider window than the default freezes a dialog holding a text field (Robolectric issue 8460).
@Config(qualifiers = "h640dp")
class MarketTest {
    @get:Rule val rule = AppRule()
    /**
     * A getter, so each use reads the rule's compose rule afresh.
     */
    private val compose get() = rule.compose
    /**
     * Rebuilt on each use from rule.token, so it carries whatever token the rule holds at that
     * moment.
     */
    private val api get() = FrostflareApi(rule.token)

    /** A real JPEG of one colour, so each picture's bytes differ. */
    private fun jpeg(rgb: Int): ByteArray = ByteArrayOutputStream().also {
        // A 560 by 170 image filled with the one colour, written as JPEG into the stream.
        ImageIO.write(BufferedImage(560, 170, BufferedImage.TYPE_INT_RGB).apply { graphics.apply { color = java.awt.Color(rgb); fillRect(0, 0, 560, 170) } }, "jpg", it)
    }.toByteArray()

    /** Clicks the one clickable [text] (the last, topmost, one when [last]). */
    private fun click(text: String, last: Boolean = false) {
        val node = hasText(text) and hasClickAction()
        // With last, more than one match is required, as when a dialog button shares a label with
        // the page's; otherwise exactly one is, so an ambiguous label waits instead of hitting the
        // wrong node.
        rule.until("\"$text\"") { compose.onAllNodes(node).fetchSemanticsNodes().size.let { if (last) it > 1 else it == 1 } }
        compose.onAllNodes(node).onLast().performClick()
    }

    /**
     * onNode requires exactly one text field on screen and fails if there are more.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    private fun openLibrary() {
        rule.waitFor(S[S.library])
        // Index 0 is taken because the library label can show more than once.
        compose.onAllNodesWithText(S[S.library])[0].performClick()
        rule.waitFor(S[S.galleryMine])
    }

    private fun openMarket() { openLibrary(); click(S[S.galleryMarket]) }

    /**
     * The quota text, with %d filled by the count left and %n by 10, the total these tests expect.
     */
    private fun quota(left: Int) = S[S.shareRemaining].replace("%d", "$left").replace("%n", "10")

    @Test
    fun anotherAccountsListingIsFoundBySearchAndAddedToMyPictures() {
        rule.server.seedListing(BOB, "Sunset Pier", jpeg(0xFF8800))
        rule.server.seedListing(BOB, "Snowy Peak", jpeg(0xEEEEFF))
        openMarket()
        rule.waitFor("Sunset Pier")
        rule.waitFor("Snowy Peak")
        type("snow")
        // Waits for the other listing to vanish, which shows the feed was filtered rather than
        // just that the match was found.
        rule.until("the search narrows") { !rule.shows("Sunset Pier") }
        rule.waitFor("Snowy Peak")
        type("zzz")
        rule.waitFor(S[S.noResults].replace("%s", "zzz"))
        // Searches again so the listing is back on screen before it is added.
        type("snow")
        rule.waitFor("Snowy Peak")
        click(S[S.addToLibrary])
        rule.waitFor(S[S.addedToLibrary])
        rule.waitFor(S[S.inLibrary])
        val img = runBlocking(Dispatchers.IO) { api.library() }.images.single()
        // The added picture keeps the listing's name and has market as its origin.
        assertEquals("Snowy Peak" to "market", img.name to img.origin)
    }

    @Test
    fun scrollingLoadsTheNextPageUpToTheEnd() {
        // Popular first: Card 01 has the most adds, Card 25 the fewest; a page holds 20.
        for (i in 1..25) rule.server.seedListing(BOB, "Card %02d".format(i), jpeg(i * 0x0A0A0A), adds = 100 - i)
        openMarket()
        rule.waitFor("Card 01")
        assertFalse(rule.shows(S[S.endOfList]))
        val list = compose.onNode(hasScrollToIndexAction())
        // Scrolls to index 19, the last card of the first page, so the next page loads.
        list.performScrollToIndex(19)
        // Index 25 lies past the 25 cards, so this scroll succeeds only once the list holds more
        // than them; until retries the failures.
        rule.until("the second page") { runCatching { list.performScrollToIndex(25) }.isSuccess }
        rule.waitFor("Card 25")
        rule.waitFor(S[S.endOfList])
    }

    @Test
    fun aReportIsThankedAndASecondOneIsADuplicate() {
        rule.server.seedListing(BOB, "Snowy Peak", jpeg(0xEEEEFF))
        openMarket()
        rule.waitFor("Snowy Peak")
        compose.onAllNodesWithText("Snowy Peak")[0].performClick()
        rule.waitFor(S[S.listingInfoTitle])
        // The first report is thanked, and the same report again is called a duplicate.
        for (answer in listOf(S.reportThanks, S.reportDuplicate)) {
            click(S[S.report])
            rule.waitFor(S[S.reportTitle])
            click(S[S.reportSpam])
            // last picks the dialog's submit button, which shares its label with the button that
            // opened the dialog.
            click(S[S.report], last = true)
            rule.waitFor(S[answer])
        }
    }

    @Test
    fun mySharedPictureIsPendingWithTheQuotaLoweredThenRenamedAndWithdrawn() {
        rule.server.seedImage(rule.email!!, "Harbor", jpeg(0x3366AA))
        openLibrary()
        rule.waitFor("Harbor")
        fun share() {
            compose.onAllNodesWithContentDescription(S[S.moreActions])[0].performClick()
            click(S[S.shareToMarket])
            rule.waitFor(S[S.shareTitle])
            // Picks the first default category.
            click(MarketMeta.DEFAULT_CATEGORIES[0].label)
            click(S[S.shareSubmit])
        }
        share()
        rule.waitFor(S[S.shareSubmitted])
        // The same picture again is refused, and the sheet points to my shares.
        share()
        rule.waitFor(S[S.errAlreadyListed])
        click(S[S.goToShares])
        rule.waitFor(S[S.statusPending])
        // After one accepted share, 9 of the 10 remain.
        rule.waitFor(quota(9))

        // In review, a rename applies at once.
        click(S[S.rename])
        type("Harbour")
        click(S[S.save])
        rule.waitFor(S[S.renamed])
        rule.waitFor("Harbour")
        // Once live, a rename waits for review and the market keeps the old name.
        val id = runBlocking(Dispatchers.IO) { api.marketMine() }.single().id
        rule.server.setListingStatus(id, "live")
        // Leaves and returns to the shares tab so it reloads and shows the live status.
        click(S[S.galleryMine])
        click(S[S.galleryShares])
        rule.waitFor(S[S.statusLive])
        click(S[S.rename])
        type("Harbor Lights")
        click(S[S.save])
        rule.waitFor(S[S.renamePending].replace("%s", "Harbor Lights"))

        // Withdrawing asks first.
        click(S[S.withdraw])
        rule.waitFor(S[S.withdrawConfirm])
        click(S[S.withdraw], last = true)
        // Polls the API until the listing's status reads withdrawn.
        rule.until("withdrawn") { runBlocking(Dispatchers.IO) { api.marketMine() }.single().status == "withdrawn" }
        rule.waitFor(S[S.statusWithdrawn])
    }

    private companion object {
        const val BOB = "bob@example.com"
    }
}
