package cn.britevia.frostflare

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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
import java.time.Duration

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
        rule.server.bindTo(sn, rule.email!!)
        if (online) rule.server.markOnline(sn)
        rule.server.setFaults(sn, faults)
        // The first load may have run before the coaster was bound: reload once it is done.
        waitFor(S[S.updatedAt].substringBefore("%s"))
        rule.compose.onNodeWithContentDescription(S[S.refresh]).performClick()
        waitFor(sn)
        inList()
        rule.compose.onNodeWithText(sn).performClick()
        waitFor(S[S.plate])
    }

    private fun click(text: String) = rule.compose.onNodeWithText(text).performScrollTo().performClick()
    private fun st(key: String) = rule.server.state(sn)[key] as JsonPrimitive
    /**
     * Waits for [check], letting the main looper's clock run meanwhile: the app's own delays (a
     * refresh lasts at least 400 ms) wait on it, and Robolectric moves it only when told.
     */
    private fun until(check: () -> Boolean) = rule.compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        check()
    }
    private fun waitFor(text: String) =
        until { rule.compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listShowsTheCoasterAndItsPageItsState() {
        openCoaster {
            waitFor(S[S.online])
            waitFor("24.0°C")   // switched off, the cup sits at room temperature
        }
        waitFor(S[S.runOff] + " · " + S[S.modeStandard])
        waitFor("4.0°C")    // the target
    }

    @Test
    fun powerTargetAndModeAreConfirmedByTheEcho() {
        openCoaster()
        click(S[S.turnOn])
        // The header shows the state the coaster echoed, not the command sent.
        waitFor(S[S.runHolding] + " · " + S[S.modeStandard])
        assertEquals(true, st("on").boolean)
        click(S[S.presetHot] + " 58")
        until { rule.compose.onAllNodesWithText(S[S.sending]).fetchSemanticsNodes().isEmpty() }
        waitFor("58.0°C")
        assertEquals("58.0", st("target_c").content)
        click(S[S.modeStandard])
        click(S[S.modeSilent])
        waitFor(S[S.runHolding] + " · " + S[S.modeSilent])
        assertEquals("silent", st("mode").content)
        assertEquals(0, rule.compose.onAllNodesWithText(S[S.sending]).fetchSemanticsNodes().size)
    }

    @Test
    fun faultsAreExplainedAndBlockedPowerIsRefused() {
        openCoaster(faults = Fault.PLATE_OVERTEMP.mask or (1L shl 40))
        waitFor(S[Fault.PLATE_OVERTEMP.label])
        waitFor(S[S.faultSelf])
        waitFor(S[S.faultUnknownFmt].format("10000000000"))
        click(S[S.turnOn])
        waitFor(S[S.refusedBlocked])
        assertFalse(st("on").boolean)
    }

    @Test
    fun anOfflineCoastersCommandIsSentNotApplied() {
        openCoaster(online = false)
        waitFor(S[S.offline])
        click(S[S.turnOn])
        waitFor(S[S.deviceOffline])
        assertFalse(st("on").boolean)
        rule.compose.onNodeWithText(S[S.turnOn]).assertExists()
    }

    @Test
    fun aClockIsAddedAndRemoved() {
        openCoaster()
        fun clocks() = rule.server.settings(sn)["clocks"] as JsonArray
        waitFor(S[S.addClock])
        click(S[S.addClock])
        click(S[S.save])
        // Saved: the coaster applied it and the app read its table back.
        waitFor(S[S.clocksSaved])
        assertEquals(1, clocks().size)
        waitFor(S[S.repeatDaily] + " · ")
        rule.compose.onNodeWithContentDescription(S[S.delete]).performScrollTo().performClick()
        until { clocks().isEmpty() }
        until { rule.compose.onAllNodesWithText(S[S.repeatDaily] + " · ", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aCountdownIsSet() {
        openCoaster()
        rule.compose.onAllNodesWithText(S[S.minutesN].format(30))[0].performScrollTo().performClick()
        waitFor(S[S.countdownLeft].format(30))
        assertEquals(true, st("cd_on").boolean)
        assertEquals("30", st("cd_min").content)
    }

    @Test
    fun aNotActivatedCoasterOffersActivation() {
        openCoaster(activated = false) { waitFor(S[S.chipNotActivated]) }
        waitFor(S[S.bannerNotActivated])
        // Remote control waits for activation.
        assertEquals(0, rule.compose.onAllNodesWithText(S[S.turnOn]).fetchSemanticsNodes().size)
        rule.compose.onNodeWithText(S[S.activate]).performClick()
        waitFor(S[S.cashierTitle])
    }
}
