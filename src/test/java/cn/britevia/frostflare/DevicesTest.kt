/*
 * Exercises the device list and a coaster's page through MainActivity, with AppRule's server
 * holding coaster FFC0A1B2C3D4. openCoaster sets the coaster's activation, online flag and fault
 * mask, then refreshes the list and opens the page. Commands are clicked on screen and checked
 * twice: against the state the page echoes back, and against the server state that st reads.
 * Further tests cover faults, supply notices, the detail fold, the dim slider, firmware flags,
 * offline commands, clocks, countdowns, and the activation and payment path.
 */
package cn.britevia.frostflare

import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The coaster list and the coaster page, through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DevicesTest {
    @get:Rule val rule = AppRule()
    private val sn = "FFC0A1B2C3D4"

    /**
     * A coaster bound to the signed-in account; then the list is reloaded, [inList] checks it, and
     * its page is opened.
     */
    private fun openCoaster(activated: Boolean = true, online: Boolean = true, faults: Long = 0L, inList: () -> Unit = {}) {
        rule.server.addCoaster(sn)
        if (activated) rule.server.activate(sn)
        // Binds to the signed-in account; the !! fails at once if the rule has no email.
        rule.server.bindTo(sn, rule.email!!)
        if (online) rule.server.markOnline(sn)
        // Set even when zero, so every test fixes its own fault mask.
        rule.server.setFaults(sn, faults)
        // The first load may have run before the coaster was bound: reload once it is done.
        rule.waitFor(S[S.updatedAt].substringBefore("%s"))
        rule.compose.onNodeWithContentDescription(S[S.refresh]).performClick()
        rule.waitFor(sn)
        inList()
        rule.compose.onNodeWithText(sn).performClick()
        rule.waitFor(S[S.plate])
    }

    /**
     * With substring, part of a longer label is enough to match; performScrollTo brings the node
     * into view on the scrolling page.
     */
    private fun click(text: String, substring: Boolean = false) =
        rule.compose.onNodeWithText(text, substring).performScrollTo().performClick()
    /**
     * Fails with an exception if the key is missing or is not a primitive, so a wrong key stops
     * the test at once.
     */
    private fun st(key: String) = rule.server.state(sn)[key] as JsonPrimitive

    @Test
    fun listShowsTheCoasterAndItsPageItsState() {
        openCoaster {
            rule.waitFor(S[S.online])
            rule.waitFor("24.0°C")   // switched off, the cup sits at room temperature
        }
        // The header reads run state, a middle dot, then the mode.
        rule.waitFor(S[S.runOff] + " · " + S[S.modeStandard])
        rule.waitFor("4.0°C")    // the target
    }

    @Test
    fun powerTargetAndModeAreConfirmedByTheEcho() {
        openCoaster()
        click(S[S.turnOn])
        // The header shows the state the coaster echoed, not the command sent.
        rule.waitFor(S[S.runHolding] + " · " + S[S.modeStandard])
        assertEquals(true, st("on").boolean)
        // A preset button's label joins the preset name and its degrees with a space.
        click(S[S.presetHot] + " 58")
        // Waits for the sending marker to clear, so the value checked next is the echoed one.
        rule.until { rule.compose.onAllNodesWithText(S[S.sending]).fetchSemanticsNodes().isEmpty() }
        rule.waitFor("58.0°C")
        assertEquals("58.0", st("target_c").content)
        // The mode button opens the choice, and silent is picked from it.
        click(S[S.modeStandard])
        click(S[S.modeSilent])
        rule.waitFor(S[S.runHolding] + " · " + S[S.modeSilent])
        assertEquals("silent", st("mode").content)
        // Once every echo has come back, no command is still marked as sending.
        assertEquals(0, rule.compose.onAllNodesWithText(S[S.sending]).fetchSemanticsNodes().size)
    }

    @Test
    fun faultsAreExplainedAndBlockedPowerIsGreyed() {
        // The unknown part of the mask is shown in hex: 1 shl 40 is 16 to the 10th, which prints
        // as a 1 followed by ten zeros.
        openCoaster(faults = Fault.PLATE_OVERTEMP.mask or (1L shl 40))
        rule.waitFor(S[Fault.PLATE_OVERTEMP.label])
        rule.waitFor(S[S.faultSelf])
        rule.waitFor(S[S.faultUnknownFmt].format("10000000000"))
        // With these faults, the power button is disabled.
        rule.compose.onNodeWithText(S[S.turnOn]).assertIsNotEnabled()
    }

    @Test
    fun aSupplyProblemShowsItsNoticeAndGreysPower() {
        openCoaster()
        rule.compose.onNodeWithText(S[S.turnOn]).assertIsEnabled()
        // Each supply value is paired with its own banner; refresh makes the page reload the new
        // server state.
        for ((supply, title) in listOf("no_supply" to S.bannerNoSupply, "brake" to S.bannerBrake)) {
            rule.server.setSupply(sn, supply)
            rule.compose.onNodeWithContentDescription(S[S.refresh]).performClick()
            rule.waitFor(S[title])
            rule.compose.onNodeWithText(S[S.turnOn]).assertIsNotEnabled()
        }
    }

    @Test
    fun detailsUnfoldAndAnUnreportedValueReadsDashes() {
        openCoaster()
        // Switched off: the fan stands still and the idle TEC reports no COP.
        rule.waitFor(S[S.fan] + " 0 rpm · " + S[S.energyToday] + " 18.5 Wh")
        click(S[S.detailShow])
        // The COP value is found as a sibling of its label, and it shows the not-read text.
        rule.compose.onNode(hasText(S[S.notRead]) and hasAnySibling(hasText(S[S.cop]))).assertExists()
        // The bus row shows volts and amps, with the current given to two decimals.
        rule.compose.onNode(hasText("12.0 V · 0.10 A") and hasAnySibling(hasText(S[S.bus]))).assertExists()
        click(S[S.detailHide])
        rule.waitFor(S[S.detailShow])
    }

    @Test
    fun theDimLevelIsSetBySlider() {
        openCoaster()
        // A template label: %m is filled with the minutes text for 2 and %p with 15 %; substring
        // allows any text around it.
        click(S[S.screenDimsAt].replace("%m", S[S.screenMin].format(2)).replace("%p", "15 %"), substring = true)
        // The slider is found by its range info: value 15 on 1 to 100 with 98 steps, so each of
        // the 100 whole percents is a stop.
        rule.compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo,
            ProgressBarRangeInfo(15f, 1f..100f, 98))).performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        // Waits until the server stores 40 before checking the label.
        rule.until { st("dim_pct").content == "40" }
        rule.waitFor(S[S.screenDimLevel] + " 40 %")
    }

    @Test
    fun aCardFlagsOlderFirmware() {
        // A second coaster on 1.4.1 is bound before openCoaster reloads the list, so both cards
        // show.
        rule.server.addCoaster("FFC0A1B2C3D5", fw = "1.4.1").activate("FFC0A1B2C3D5").bindTo("FFC0A1B2C3D5", rule.email!!)
        openCoaster {
            rule.waitFor(S[S.firmware] + " 1.4.1")
            rule.waitFor(S[S.firmware] + " 1.4.2")
            // Only one card, the 1.4.1 one, carries the newer-firmware flag.
            assertEquals(1, rule.compose.onAllNodesWithText(S[S.fwNewer]).fetchSemanticsNodes().size)
        }
    }

    @Test
    fun anOfflineCoastersCommandIsSentNotApplied() {
        openCoaster(online = false)
        rule.waitFor(S[S.offline])
        click(S[S.turnOn])
        // The app reports the coaster offline, the server keeps on as false, and the button still
        // offers turning on.
        rule.waitFor(S[S.deviceOffline])
        assertFalse(st("on").boolean)
        rule.compose.onNodeWithText(S[S.turnOn]).assertExists()
    }

    @Test
    fun aClockIsAddedAndRemoved() {
        openCoaster()
        // Reads the server's clocks array on each call, so it sees changes made after it was
        // declared.
        fun clocks() = rule.server.settings(sn)["clocks"] as JsonArray
        rule.waitFor(S[S.addClock])
        click(S[S.addClock])
        click(S[S.save])
        // Saved: the coaster applied it and the app read its table back.
        rule.waitFor(S[S.clocksSaved])
        assertEquals(1, clocks().size)
        rule.waitFor(S[S.repeatDaily] + " · ")
        rule.compose.onNodeWithContentDescription(S[S.delete]).performScrollTo().performClick()
        // Both the server table and the screen must end up empty.
        rule.until { clocks().isEmpty() }
        rule.until { rule.compose.onAllNodesWithText(S[S.repeatDaily] + " · ", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aCountdownIsSet() {
        openCoaster()
        // Index 0 is the first of the nodes labelled 30 minutes.
        rule.compose.onAllNodesWithText(S[S.minutesN].format(30))[0].performScrollTo().performClick()
        rule.waitFor(S[S.countdownLeft].format(30))
        assertEquals(true, st("cd_on").boolean)
        assertEquals("30", st("cd_min").content)
    }

    @Test
    fun aNotActivatedCoasterOffersActivation() {
        openCoaster(activated = false) { rule.waitFor(S[S.chipNotActivated]) }
        rule.waitFor(S[S.bannerNotActivated])
        // Remote control waits for activation.
        assertEquals(0, rule.compose.onAllNodesWithText(S[S.turnOn]).fetchSemanticsNodes().size)
        rule.compose.onNodeWithText(S[S.activate]).performClick()
        rule.waitFor(S[S.cashierTitle])
    }

    @Test
    fun paymentOpensTheCheckoutThenTimesOutUnpaid() {
        openCoaster(activated = false)
        click(S[S.activate])
        rule.waitFor(S[S.goPay])
        click(S[S.goPay])
        // nextStartedActivity takes the intent the pay button fired off the activity's started
        // list.
        val page = shadowOf(rule.compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The checkout link is the server's url plus /pay/checkout, with the serial as the sn
        // query parameter.
        assertEquals("${rule.server.url}/pay/checkout?sn=$sn", page.dataString)
        rule.waitFor(S[S.waitingPayment])
        // The poll reads every 3 s for 2 min of the main looper's clock.
        rule.until("the poll's end", 60_000, 1000) { rule.shows(S[S.waitTimedOut]) }
        // Timing out leaves the coaster unactivated on the server.
        assertFalse(rule.server.coaster(sn).activated)
    }

    @Test
    fun aNotActivatedCoastersSettingsHoldBackWhatNeedsActivation() {
        openCoaster(activated = false)
        // The same gear lookup as on the coaster page's top bar.
        rule.compose.onNode(hasClickAction() and hasAnySibling(hasText(sn)) and !hasContentDescription(S[S.back]) and
            !hasContentDescription(S[S.refresh])).performClick()
        rule.waitFor(S[S.thisCoaster])
        // City, clock and firmware update are absent from the settings while the coaster is not
        // activated.
        for (held in listOf(S.city, S.clock, S.fwUpdate)) rule.compose.onNodeWithText(S[held]).assertDoesNotExist()
        click(S[S.activate])
        rule.waitFor(S[S.cashierTitle])
    }
}
