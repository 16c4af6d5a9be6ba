package cn.britevia.frostflare

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Programs: the editor, the library, a coaster's slots and presets, and the program market. */
@RunWith(RobolectricTestRunner::class)
// 320dp wide: a wider window freezes a dialog holding a text field (robolectric/robolectric#8460).
@Config(qualifiers = "w320dp-h640dp-xhdpi")
class ProgramsTest {
    private val sn = "FFC0PR0G0001"
    // A bound, activated, online coaster, there before the app first lists the devices.
    @get:Rule val rule = AppRule().apply {
        server.addCoaster(sn).activate(sn).bindTo(sn, "ana@example.com").markOnline(sn)
    }

    /** Clicks the one clickable [text] once it is alone (a closing menu may still hold its twin). */
    private fun click(text: String) {
        // Waits until exactly one node has this text and a click action. It then scrolls to that
        // node only when it sits inside something scrollable, because performScrollTo throws for a
        // node with no scrollable parent.
        val node = hasText(text) and hasClickAction()
        rule.until("\"$text\"") { rule.compose.onAllNodes(node).fetchSemanticsNodes().size == 1 }
        val n = rule.compose.onNode(node)
        if (hasAnyAncestor(hasScrollAction()).matches(n.fetchSemanticsNode())) n.performScrollTo()
        n.performClick()
    }

    private fun type(label: String, text: String) =
        rule.compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /** The first program's ⋮ menu, then [item]. */
    private fun menu(item: String) {
        // Waits for at least one ⋮ button; index 0 then picks the first program's.
        rule.until("⋮") { rule.compose.onAllNodesWithContentDescription(S[S.moreActions]).fetchSemanticsNodes().isNotEmpty() }
        rule.compose.onAllNodesWithContentDescription(S[S.moreActions])[0].performClick()
        click(item)
    }

    private fun call(method: String, path: String, body: String? = null): JsonObject {
        val c = URL(rule.server.url + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer ${rule.token}")
        // Only a request with a body sets doOutput and writes it. A status of 400 or more makes
        // inputStream throw, so a refused call fails the test.
        body?.let { b -> c.doOutput = true; c.outputStream.use { it.write(b.toByteArray()) } }
        return Json.parseToJsonElement(c.inputStream.use { it.readBytes().decodeToString() }).jsonObject
    }

    private fun library() = call("GET", "/ff/programs")["programs"]!!.jsonArray.map { it.jsonObject }
    /**
     * A minimal program with a single point at minute 0, which the rule tests below count as
     * valid. The id is read through content, so it comes back without JSON quotes.
     */
    private fun addProgram(name: String) =
        call("POST", "/ff/programs", """{"name":"$name","cat":"hot","comp":true,"end":"hold","pts":[[0,58.0]]}""")["id"]!!.jsonPrimitive.content
    /**
     * toString keeps a JSON string's quotes, which is why the checks below compare against quoted
     * strings.
     */
    private fun state(key: String) = rule.server.state(sn)[key].toString()
    private fun openTab() = click(S[S.progTitle])

    @Test
    fun editorRefusesABrokenRuleWithItsMessageAndSavesAGoodProgram() {
        openTab()
        click(S[S.progNew])
        click(S[S.progBlank])
        // The double quote in the name brings up the name-characters error and leaves Save
        // disabled until the name is typed again without it.
        type(S[S.progName], "Te\"a")
        rule.waitFor(S[S.progErrNameChars])
        rule.compose.onNodeWithText(S[S.save]).assertIsNotEnabled()
        type(S[S.progName], "Tea")
        click(S[S.progEndOff])
        rule.waitFor(S[S.progErrOffNeedsTwo])   // "end and switch off" needs a second point
        click(S[S.progAddPoint])
        click(S[S.save])
        rule.waitFor(S[S.progSaved])
        rule.waitFor("Tea")
        // single fails unless exactly one program was stored.
        val saved = library().single()
        assertEquals("\"Tea\"", saved["name"].toString())
        assertEquals("\"off\"", saved["end"].toString())
        assertEquals(2, saved["pts"]!!.jsonArray.size)
    }

    @Test
    fun aFullLibraryKeepsTheEditorOpenWithTheServersReason() {
        // Thirty programs go in through the API first, so the save from the editor is the
        // thirty-first. The expected message fills %n with 30, and the library must still hold
        // exactly 30.
        repeat(30) { addProgram("P$it") }
        openTab()
        click(S[S.progNew])
        click(S[S.progBlank])
        type(S[S.progName], "Tea")
        click(S[S.save])
        rule.waitFor(S[S.progLibraryFull].replace("%n", "30"))
        assertTrue(rule.shows(S[S.progNewTitle]))
        assertEquals(30, library().size)
    }

    @Test
    fun programInstalledInASlotStartsAndStopsOnTheCoasterAndAPresetHides() {
        val id = addProgram("Tea")
        rule.waitFor(sn)   // the coaster listed
        openTab()
        menu(S[S.progInstall])
        // The one coaster that can take it: straight to its slots.
        click("1 · ${S[S.progSlotEmpty]}")
        rule.waitFor("1 · Tea")
        // Slot 1 on screen is index 0 of the coaster's progs array.
        rule.until("slot 1 installed") { rule.server.state(sn)["progs"]!!.jsonArray[0].toString() == "\"$id\"" }
        click(S[S.progStart])
        // Starting slot 1 is expected to report the running program as user:0, the same zero-based
        // index.
        rule.until("started") { state("prog") == "\"user:0\"" }
        rule.waitFor(S[S.progStop])
        click(S[S.progStop])
        rule.until("stopped") { state("prog") == "\"none\"" }

        // The folded-presets label, with both of its placeholders filled with 10.
        val folded = S[S.progPresetsFolded].replace("%n", "10").replace("%s", "10")
        rule.compose.onNode(hasScrollAction()).performScrollToNode(hasText(folded))
        click(folded)
        rule.compose.onNode(hasScrollAction()).performScrollToNode(hasText(S[S.progPresetBeer]))
        rule.compose.onAllNodes(isToggleable())[3].performClick()   // beer, the fourth preset
        // With only beer hidden, phide must equal 1 shl 4, which is 16.
        rule.until("beer hidden") { rule.server.state(sn)["phide"]!!.jsonPrimitive.int == 1 shl 4 }
    }

    @Test
    fun sharedProgramIsPendingInMySharesUntilWithdrawn() {
        addProgram("Tea")
        openTab()
        menu(S[S.progShare])
        type(S[S.progShareNote], "For green tea")
        click(S[S.progShare])
        rule.waitFor(S[S.progShareSubmitted])
        click(S[S.progMarketMine])
        rule.waitFor(S[S.statusPending])
        rule.waitFor("For green tea")
        click(S[S.withdraw])
        rule.compose.onAllNodesWithText(S[S.withdraw]).onLast().performClick()   // the confirmation
        rule.waitFor(S[S.statusWithdrawn])
        // single fails unless the account has exactly one listing.
        val mine = call("GET", "/ff/progmarket/mine")["listings"]!!.jsonArray.single().jsonObject
        assertEquals("\"withdrawn\"", mine["status"].toString())
    }

    @Test
    fun anotherAccountsProgramIsAddedFromTheMarket() {
        val listing = rule.server.seedProgramListing("bo@example.com", "Cocoa", listOf(0 to 50.0, 30 to 45.0), note = "Thick")
        openTab()
        click(S[S.progMarketBrowse])
        rule.waitFor("Cocoa")
        click(S[S.progAddToLibrary])
        rule.waitFor(S[S.progAdded])
        rule.waitFor(S[S.progInLibrary])
        val added = library().single()
        assertEquals("\"Cocoa\"", added["name"].toString())
        // The added copy keeps the id of the listing it came from and that listing's note.
        assertEquals("\"$listing\"", added["sourceListing"].toString())
        assertEquals("\"Thick\"", added["note"].toString())
    }
}

/** The coaster's program rules, the running-program decoding and the presets that rest on them. */
class ProgramRulesTest {
    /**
     * The defaults make a program with no issues, so each case below changes one field and expects
     * exactly one issue. comp is always true here.
     */
    private fun issues(name: String = "Tea", cat: String = "hot", end: String = "hold", pts: List<Pair<Int, Double>> = listOf(0 to 58.0)) =
        programIssues(ProgramDef(name, cat, true, end, pts.map { ProgramPoint(it.first, it.second) }))

    @Test
    fun eachBrokenRuleIsNamedAndTheLimitsThemselvesPass() {
        // The limits themselves pass: an 8-character name, category food, end off with two points,
        // minutes 0 and 1440, and temperatures -10.0 and 75.0.
        assertEquals(emptyList<ProgramIssue>(), issues("12345678", "food", "off", listOf(0 to -10.0, 1440 to 75.0)))
        assertEquals(listOf(ProgramIssue.NAME_EMPTY), issues(""))
        assertEquals(listOf(ProgramIssue.NAME_LONG), issues("123456789"))
        assertEquals(listOf(ProgramIssue.NAME_BYTES), issues("😀".repeat(8)))   // 8 characters, 32 bytes
        assertEquals(listOf(ProgramIssue.NAME_CHARS), issues("a\\b"))
        assertEquals(listOf(ProgramIssue.CAT), issues(cat = "drink"))
        assertEquals(listOf(ProgramIssue.END), issues(end = "stop"))
        assertEquals(listOf(ProgramIssue.POINTS_COUNT), issues(pts = emptyList()))
        // Both zero points and six points are refused.
        assertEquals(listOf(ProgramIssue.POINTS_COUNT), issues(pts = List(6) { it * 10 to 50.0 }))
        assertEquals(listOf(ProgramIssue.FIRST_NOT_ZERO), issues(pts = listOf(5 to 50.0)))
        // Two points at minute 60 are refused, so equal minutes count as out of order.
        assertEquals(listOf(ProgramIssue.MINUTES_ORDER), issues(pts = listOf(0 to 50.0, 60 to 50.0, 60 to 40.0)))
        assertEquals(listOf(ProgramIssue.MINUTES_RANGE), issues(pts = listOf(0 to 50.0, 1441 to 50.0)))
        assertEquals(listOf(ProgramIssue.TEMP_RANGE), issues(pts = listOf(0 to 75.5)))
        // 58.3 fails on its step, although 58.0 passes.
        assertEquals(listOf(ProgramIssue.TEMP_STEP), issues(pts = listOf(0 to 58.3)))
        assertEquals(listOf(ProgramIssue.OFF_NEEDS_TWO), issues(end = "off"))
        // Leading and trailing whitespace is removed, the run of space, tab, newline and space
        // becomes one space, and the control character is dropped.
        assertEquals("a b", cleanProgramName(" a \t\n b\u0007 "))
        // Every official program keeps the rules the coaster holds custom ones to.
        for (p in PROGRAM_PRESETS) assertEquals(p.key, emptyList<ProgramIssue>(), programIssues(p.def.copy(name = "x")))
        assertEquals((1..10).toList(), PROGRAM_PRESETS.map { it.id })
    }

    @Test
    fun theRunningProgramReadsAsSlotPresetNoneOrUnknown() {
        // user:7 is accepted as a slot, but user:8 is not and reads as Unknown with its raw text
        // kept. A preset key gives Preset, an unknown key gives Unknown, and a blank string gives
        // None.
        assertEquals(RunningProgram.Slot(7), RunningProgram.of("user:7"))
        assertEquals(RunningProgram.Unknown("user:8"), RunningProgram.of("user:8"))
        assertEquals(RunningProgram.Preset(presetByKey("beer")!!), RunningProgram.of("beer"))
        assertEquals(RunningProgram.Unknown("mulled"), RunningProgram.of("mulled"))
        assertEquals(RunningProgram.None, RunningProgram.of(" "))
    }
}
