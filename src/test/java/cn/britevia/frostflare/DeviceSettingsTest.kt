/*
 * Runs the app through AppRule against a server where coaster FFC0A1B2C3D4 is added, activated,
 * bound and online before each test. Each test opens that coaster's settings and covers renaming,
 * the city search, clock sync and manual time, firmware updates, unlinking and the Wi-Fi networks
 * page. Results are checked on screen, in the server's stored settings and state, and for Wi-Fi on
 * a Coaster placed in Bluetooth range. Tests that change the default time zone rely on zoneBack
 * afterwards, because that zone is global to the JVM.
 */
package cn.britevia.frostflare

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import cn.britevia.frostflare.stubs.coaster.Coaster
import cn.britevia.frostflare.stubs.coaster.CoasterScannerShadow
import java.time.Duration
import java.time.ZoneId
import java.util.TimeZone
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt

/** DEVICE_SETTINGS and WIFI through MainActivity, against the server and coaster stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [CoasterScannerShadow::class])
class DeviceSettingsTest {
    @get:Rule val rule = AppRule()
    /**
     * One serial is shared by the server setup, the text matched on screen and the Bluetooth
     * Coaster.
     */
    private val sn = "FFC0A1B2C3D4"
    /**
     * Captured when the test instance is built, before any test changes it, so zoneBack can
     * restore it.
     */
    private val zone = TimeZone.getDefault()

    @Before fun bound() {
        // Each server call returns something the next can chain on, so one line sets all four
        // conditions.
        rule.server.addCoaster(sn).activate(sn).bindTo(sn, "ana@example.com").markOnline(sn)
    }

    @After fun zoneBack() = TimeZone.setDefault(zone)

    /** Devices (reloaded: the coaster was bound after the start) → its page → its settings. */
    private fun openSettings() {
        rule.compose.onNodeWithContentDescription(S[S.refresh]).performClick()
        // Blocks until the serial shows, so the click below finds the reloaded row.
        rule.waitFor(sn)
        rule.compose.onNodeWithText(sn).performClick()
        rule.waitFor(S[S.wifiManage])
        // The top bar's gear: the one button beside the title that is neither back nor refresh.
        rule.compose.onNode(hasClickAction() and hasAnySibling(hasText(sn)) and !hasContentDescription(S[S.back]) and
            !hasContentDescription(S[S.refresh])).performClick()
        // The S.thisCoaster text serves here as the sign that the settings page has opened.
        rule.waitFor(S[S.thisCoaster])
    }

    /** A click on the scrolling settings page, scrolled into view first. */
    private fun tap(text: String) = rule.compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * onAllNodesWithText matches whole text by default, so only a node reading exactly [text] ends
     * the wait, for up to 10 s.
     */
    private fun waitExact(text: String) = rule.compose.waitUntil(10_000) {
        rule.compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Null when the key is missing or holds an object or array instead of a primitive.
     */
    private fun settings(key: String) = rule.server.settings(sn)[key] as? JsonPrimitive

    @Test
    fun renameAndCityAreEchoedByTheDeviceList() {
        openSettings()
        tap(S[S.deviceName])
        // Cleaned as every name: control characters out, blanks collapsed, trimmed.
        rule.compose.onNode(hasSetTextAction()).performTextReplacement("  Desk\t  lamp ")
        tap(S[S.save])
        // After cleaning, "  Desk\t  lamp " becomes "Desk lamp": the ends are trimmed and the tab
        // and spaces are collapsed to one space.
        waitExact("Desk lamp")

        tap(S[S.city])
        rule.compose.onNode(hasSetTextAction()).performTextReplacement("hang")
        tap(S[S.search])
        // The result label uses full-width parentheses, so it must be matched with exactly those
        // characters.
        rule.waitFor("Hangzhou（Zhejiang, China）")
        tap("Hangzhou（Zhejiang, China）")
        // The confirm button's label is the S.cityUse template, with %s filled by the chosen
        // result.
        tap(S[S.cityUse].replace("%s", "Hangzhou（Zhejiang, China）"))
        // The row reads the city back from the reloaded device list.
        waitExact("Hangzhou")

        // Two backs: from settings to the coaster page, then to the device list, where the new
        // name must also show.
        rule.compose.onNodeWithContentDescription(S[S.back]).performClick()
        rule.waitFor(S[S.wifiManage])
        rule.compose.onNodeWithContentDescription(S[S.back]).performClick()
        waitExact("Desk lamp")
    }

    @Test
    fun clockSyncAndSetTimeEachPushThePhonesZoneFirst() {
        // The zone is set before the page opens, so the first sync pushes Shanghai's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        openSettings()
        tap(S[S.clock])
        tap(S[S.syncClock])
        rule.waitFor(S[S.clockSyncSent])
        assertTrue(settings("synced_at") != null)
        // Shanghai is UTC+8, and POSIX TZ strings write the offset with the opposite sign, hence
        // STD-8.
        assertEquals("STD-8", settings("tz")?.content)

        // The phone moved: setting the time by hand pushes the new zone too.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        tap(S[S.clockSet])
        rule.waitFor(S[S.clockSetSent])
        // The expected string is built by the app's own posixTzFor for New York, not written out
        // by hand.
        assertEquals(posixTzFor(ZoneId.of("America/New_York")), settings("tz")?.content)
        // time_set holds epoch seconds; a two-minute margin covers the gap between the tap and
        // this read.
        assertTrue(Math.abs(settings("time_set")!!.long - System.currentTimeMillis() / 1000) < 120)
    }

    @Test
    fun firmwareUpToDateOfflineThenSent() {
        openSettings()
        // The page shows 1.4.2 as the latest release before any update is tried, so the first tap
        // reports it up to date.
        rule.waitFor(S[S.fwLatest].replace("%s", "1.4.2"))
        tap(S[S.fwUpdate])
        rule.waitFor(S[S.fwUpToDate])

        // With a newer release on the server but the coaster offline, the update is refused; it is
        // sent only once the coaster is back online.
        rule.server.setFirmware("1.5.0")
        rule.server.markOffline(sn)
        tap(S[S.fwUpdate])
        rule.waitFor(S[S.fwOffline])
        rule.server.markOnline(sn)
        tap(S[S.fwUpdate])
        rule.waitFor(S[S.fwSent])
        // The server's state records the version that was sent in its fw field.
        assertEquals("1.5.0", (rule.server.state(sn)["fw"] as JsonPrimitive).content)
    }

    @Test
    fun unlinkingAfterConfirmingRemovesTheCoaster() {
        openSettings()
        tap(S[S.removeDevice])
        rule.waitFor(S[S.removeKeepsActivation])
        // The second node with the remove label is taken as the dialog's confirm button; the first
        // is the row that opened the dialog.
        rule.compose.onAllNodesWithText(S[S.removeDevice])[1].performClick()
        rule.waitFor(S[S.removed])
        // With its only coaster removed, the list falls back to its empty message.
        rule.waitFor(S[S.noDevices])
    }

    /** The coaster stand-in in Bluetooth range, with its adapter on and the permissions granted. */
    private fun coasterNearby(): Coaster {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        // Two networks are saved with room for two and Home is in use, while Cafe is in the air
        // but not saved, so adding Cafe must evict one.
        return Coaster(sn, fw = "1.4.2").apply {
            saved["Home"] = "home-pass"; saved["Office"] = "office-pass"; air["Home"] = "home-pass"
            air["Cafe"] = "cafe-pass"; current = "Home"; state = "connected"; max = 2
            install(app)
        }
    }

    @Test
    fun wifiListsAddsReportingTheEvictedOneAndRemoves() {
        val coaster = coasterNearby()
        openSettings()
        tap(S[S.wifiNetworks])
        tap(S[S.wifiFind])
        rule.waitFor("Office")
        rule.waitFor(S[S.wifiNow])

        // Both fields are found by their label text, and performTextReplacement replaces anything
        // already typed.
        rule.compose.onNode(hasSetTextAction() and hasText(S[S.wifiName])).performTextReplacement("Cafe")
        rule.compose.onNode(hasSetTextAction() and hasText(S[S.wifiPassword])).performTextReplacement("cafe-pass")
        tap(S[S.wifiSave])
        // Full at two: the oldest network not in use makes room, and the page says which.
        rule.waitFor(S[S.wifiReplaced].replace("%s", "Office"))
        rule.waitFor(S[S.wifiJoined].replace("%s", "Cafe"))
        // Office was dropped and Home stayed, because Home was in use when Cafe was added.
        assertEquals(listOf("Home", "Cafe"), coaster.saved.keys.toList())
        assertEquals("Cafe", coaster.current)

        // Index 0 is taken as Home's forget button, the first row listed.
        rule.compose.onAllNodesWithText(S[S.wifiForget])[0].performClick()
        rule.until { rule.compose.onAllNodesWithText("Home").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Cafe"), coaster.saved.keys.toList())
    }

    @Test
    fun leavingWhileFindingOpensNoLink() {
        val coaster = coasterNearby()
        openSettings()
        tap(S[S.wifiNetworks])
        tap(S[S.wifiFind])
        // Leaves while the page still shows it is finding, that is, in the middle of the scan.
        rule.waitFor(S[S.wifiFinding])
        rule.compose.onNodeWithContentDescription(S[S.back]).performClick()
        rule.waitFor(S[S.thisCoaster])
        // Long past the scan: a find still running would have connected by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        val device = (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
            .adapter.getRemoteDevice(coaster.address)
        // Every GATT the app opened to this device must be closed; if none was ever opened, the
        // check passes trivially.
        val gatts = Shadow.extract<ShadowBluetoothDevice>(device).bluetoothGatts
        assertTrue(gatts.all { Shadow.extract<ShadowBluetoothGatt>(it).isClosed })
    }
}
