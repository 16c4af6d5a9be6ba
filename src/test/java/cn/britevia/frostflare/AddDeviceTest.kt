/*
 * Drives the add-device guide through the Compose UI. A Coaster is installed into the Robolectric
 * application, its scans are served through CoasterScannerShadow, and rule.server acts as the
 * backend. Setup grants both Bluetooth permissions, turns the adapter on, gives the coaster one
 * network called home whose password is right-pass, and registers the serial on the server. Each
 * test then walks one branch: permission asked for from a banner, a coaster not yet activated, a
 * successful join and bind, and a coaster bound elsewhere.
 */
package cn.britevia.frostflare

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cn.britevia.frostflare.stubs.coaster.Coaster
import cn.britevia.frostflare.stubs.coaster.CoasterScannerShadow
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Adding a coaster through the guide, against the coaster and server stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CoasterScannerShadow::class], qualifiers = "w360dp-h640dp-xhdpi")
class AddDeviceTest {
    @get:Rule val rule = AppRule()
    /**
     * The same serial names the Coaster object and the server record; the tests need both to
     * agree.
     */
    private val sn = "FFC0A1B2C3D4"
    private val coaster = Coaster(sn)

    @Before
    fun onAir() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        coaster.install(app)
        coaster.air["home"] = "right-pass"
        // When the coaster is bound, it passes its serial and token to markOnline, which is what
        // later lists it as online.
        coaster.onBound = { s, token -> rule.server.markOnline(s, token) }
        rule.server.addCoaster(sn)
    }

    private fun click(text: String) {
        // The UI updates asynchronously, so each click first waits for its text to appear.
        rule.waitFor(text)
        rule.compose.onNodeWithText(text).performClick()
    }

    /** Opens the guide, scans, picks the one coaster found and connects to it. */
    private fun connect() {
        click(S[S.addDevice])
        rule.waitFor(coaster.name)
        click(S[S.connectThis])
    }

    private fun joinWifi(password: String) {
        // Text replacement, not input, so a second attempt overwrites the first password instead
        // of appending to it.
        rule.compose.onNode(hasSetTextAction() and hasText(S[S.wifiName])).performTextReplacement("home")
        rule.compose.onNode(hasSetTextAction() and hasText(S[S.wifiPassword])).performTextReplacement(password)
        // After a failure the progress and the error push the button below the fold.
        rule.compose.onNodeWithText(S[S.wifiAndBind]).performScrollTo().performClick()
    }

    @Test
    fun aMissingPermissionIsAskedForFromTheBannerThenTheScanRuns() {
        val perms = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*perms)
        click(S[S.addDevice])
        rule.waitFor(S[S.blePermission])
        click(S[S.bleAllow])
        rule.compose.activityRule.scenario.onActivity {
            val asked = shadowOf(it).lastRequestedPermission
            // The request must name both permissions in this order; the result is then fed back as
            // granted so the scan can continue.
            assertEquals(perms.toList(), asked.requestedPermissions.toList())
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
            it.onRequestPermissionsResult(asked.requestCode, perms, IntArray(perms.size) { PackageManager.PERMISSION_GRANTED })
        }
        rule.waitFor(coaster.name)
    }

    @Test
    fun notActivatedStopsAtActivationWithItsOfferAndACodeIsRefused() {
        connect()
        rule.waitFor(S[S.notActivatedTitle])
        // The activate button carries the price in place of %s, here ¥49.
        click(S[S.activateWithPrice].replace("%s", "¥49"))
        rule.waitFor(S[S.cashierTitle])
        click(S[S.haveCode])
        // A well-formed 16-character code that the server refuses must surface codeBad.
        rule.compose.onNode(hasSetTextAction()).performTextInput("ABCD1234EFGH5678")
        click(S[S.redeem])
        rule.waitFor(S[S.codeBad])
    }

    @Test
    fun activatedCoasterJoinsWifiBindsAndOpensOnline() {
        rule.server.activate(sn)
        connect()
        rule.waitFor(S[S.wifiAndBind])
        // A wrong password comes first; the second joinWifi call only works if the guide stays on
        // the Wi-Fi step with its fields.
        joinWifi("wrong-pass")
        rule.waitFor(S[S.errWifiBadPassword])
        joinWifi("right-pass")
        rule.waitFor(S[S.addDone])
        // The name is padded with spaces; waitFor matches substrings, so the later check for Desk
        // holds either way.
        rule.compose.onNode(hasSetTextAction()).performTextReplacement("  Desk  ")
        click(S[S.openDevice])
        rule.waitFor(S[S.addDone], gone = true)
        rule.waitFor("Desk")
        // Listed online: the coaster's bind token reached the server through the stand-in.
        rule.compose.onNodeWithContentDescription(S[S.back]).performClick()
        rule.waitFor(onlineText(Device(sn, online = true)))
    }

    @Test
    fun coasterBoundToAnotherAccountIsReportedSo() {
        rule.server.activate(sn)
        val other = rule.server.addAccount("bo@example.com", AppRule.PASSWORD)
        // Binds the serial to the other account directly over HTTP, so the server record is taken
        // before the guide runs.
        val bind = URL("${rule.server.url}/ff/devices/$sn/bind").openConnection() as HttpURLConnection
        bind.requestMethod = "POST"; bind.doOutput = true
        bind.setRequestProperty("Authorization", "Bearer $other")
        bind.outputStream.use { it.write("{}".toByteArray()) }
        assertEquals(200, bind.responseCode)
        // The coaster itself still says bound: the guide stops right after connecting.
        coaster.bound = true
        connect()
        rule.waitFor(S[S.errCoasterBound])
        // Reset on the coaster, the server still holds the other account's bind.
        coaster.bound = false
        click(S[S.retry])
        rule.waitFor(coaster.name)
        click(S[S.connectThis])
        rule.waitFor(S[S.wifiAndBind])
        joinWifi("right-pass")
        // With the coaster reset, the guide gets past connecting and Wi-Fi, and the server's
        // existing bind yields errBindInUse.
        rule.waitFor(S[S.errBindInUse])
    }
}
