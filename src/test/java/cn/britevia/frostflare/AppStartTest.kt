/*
 * Runs the app from signed out, since the rule gets no email, and drives it through the Compose
 * UI. It covers registration with an emailed code, sign-in after a wrong password, language and
 * unit across an activity recreation, help search with a Markdown table, the Bluetooth permission
 * rows, and the update download. The helpers differ in how they wait: click scrolls to a node that
 * must already exist, while tap waits for the text and clicks without scrolling. signIn adds the
 * account on the server each time it is called, then fills the form.
 */
package cn.britevia.frostflare

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Issue 8: sign-in and registration, the settings that outlive a restart, help, and self-update;
 * the permission rows of the settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @get:Rule val rule = AppRule(email = null)
    private val email = "bo@example.com"

    /**
     * Finds the editable node whose text includes the label, so it targets the field rather than
     * other text with the same words.
     */
    private fun field(label: String) = rule.compose.onNode(hasSetTextAction() and hasText(label))
    private fun click(text: String) = rule.compose.onNodeWithText(text).performScrollTo().performClick()
    /** Waits for [text] (a tab, a dialog's button), then clicks it. */
    private fun tap(text: String) = rule.waitFor(text).also { rule.compose.onNodeWithText(text).performClick() }

    private fun signIn(password: String = AppRule.PASSWORD) {
        rule.server.addAccount(email, AppRule.PASSWORD)
        field(S[S.email]).performTextReplacement(email)
        field(S[S.password]).performTextReplacement(password)
        click(S[S.signIn])
    }

    @Test
    fun registerWithTheMailedCodeReachesTheDevices() {
        click(S[S.noAccount])
        field(S[S.email]).performTextInput(email)
        click(S[S.sendCode])
        rule.waitFor(S[S.codeSent])
        field(S[S.password]).performTextInput(AppRule.PASSWORD)
        field(S[S.emailCode]).performTextInput("bad")
        click(S[S.register])
        rule.waitFor(S[S.errBadCode])
        // lastMailedCode reads the code the server sent to this address; the !! fails the test if
        // none was sent.
        field(S[S.emailCode]).performTextReplacement(rule.server.lastMailedCode(email)!!)
        click(S[S.register])
        rule.waitFor(S[S.devices])
    }

    @Test
    fun wrongPasswordShowsTheMessageThenSignInReachesTheDevices() {
        signIn("wrong1")
        rule.waitFor(S[S.loginFailed])
        signIn()
        rule.waitFor(S[S.devices])
    }

    @Test
    fun languageAndUnitChangeTheTextsAndSurviveARestart() {
        rule.server.addAccount(email, AppRule.PASSWORD)
        rule.server.addCoaster("FFC0A1B2C3D4").bindTo("FFC0A1B2C3D4", email)
        signIn()
        // 24.0°C is the bound coaster's reading; in Fahrenheit it becomes 24 × 9/5 + 32 = 75.2°F.
        rule.waitFor("24.0°C")
        tap(S[S.tabSettings])
        click("English")
        click("°F")
        // The tab is found by its English label, since the language has just switched.
        tap("Coasters")
        rule.waitFor("My coasters")
        rule.waitFor("75.2°F")
        // A restart: a new process starts with the defaults, then the new AppState reads Prefs.
        S.lang = Lang.ZH
        TempUnit.fahrenheit = false
        rule.compose.activityRule.scenario.recreate()
        rule.waitFor("My coasters")
        rule.waitFor("75.2°F")
    }

    @Test
    fun helpOpensAndRendersATable() {
        signIn()
        tap(S[S.tabSettings])
        click(S[S.help])
        rule.compose.onNode(hasSetTextAction()).performTextInput("闹钟")
        // Clicks the matching article's title, not the search field that also holds the query.
        rule.compose.onNode(hasText("闹钟") and !hasSetTextAction()).performScrollTo().performClick()
        // The header and a row come out as cells of their own, not as the raw "| … |" line.
        rule.waitFor("取值")
        rule.compose.onNodeWithText("下一个整点").assertExists()
    }

    @Test
    fun permissionRowsShowTheBluetoothStateAndOpenItsSystemPages() {
        signIn()
        tap(S[S.tabSettings])
        // Nothing is granted until later in this test, so the rows start as denied and radio off.
        rule.waitFor(S[S.permDenied])
        rule.waitFor(S[S.permRadioOff])
        val app = rule.compose.activity.application
        click(S[S.permRadio])
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).nextStartedActivity.action)
        click(S[S.permBluetooth])
        // The permission row opens a page whose intent carries the app's package under
        // extra_pkgname.
        assertEquals(app.packageName, shadowOf(app).nextStartedActivity.getStringExtra("extra_pkgname"))
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        // Leaving settings and coming back shows the rows again, now reading the granted and
        // enabled state.
        tap(S[S.tabDevices])
        tap(S[S.tabSettings])
        rule.waitFor(S[S.permGranted])
        rule.waitFor(S[S.permRadioOn])
    }

    @Test
    fun updateIsOfferedDownloadedCheckedAndHandedToTheInstaller() {
        val apk = ByteArray(300_000) { (it * 7).toByte() }
        // Version code 516 also names the cached files frostflare-516.apk and its .part.
        rule.server.setRelease(516, "0.5.16", apk)
        signIn()
        // Sign-in checks for an update, and the prompt offers it.
        rule.waitFor(S[S.updateBody].format("0.5.16"))
        val app = rule.compose.activity.application
        // Without the install permission the download first asks for it.
        tap(S[S.updateNow])
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // A torn partial download resumes into bytes that fail the SHA-256 check, and is dropped.
        File(app.cacheDir, "updates").mkdirs()
        // A thousand zero bytes make up the partial file the download resumes from.
        File(app.cacheDir, "updates/frostflare-516.apk.part").writeBytes(ByteArray(1000))
        tap(S[S.updateNow])
        // The corrupt-download message is checked on the settings tab.
        tap(S[S.tabSettings])
        rule.waitFor(S[S.updateCorrupt])
        click(S[S.checkUpdate])
        rule.waitFor(S[S.updateBody].format("0.5.16"))
        click(S[S.updateNow])
        rule.waitFor(S[S.updateInstall])
        click(S[S.updateInstall])
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The kept file must equal all 300,000 bytes the server offered.
        assertArrayEquals(apk, File(app.cacheDir, "updates/frostflare-516.apk").readBytes())
    }
}
