/*
 * Brings the app up with AppRule's email set to null, a Bluetooth adapter switched on and one
 * coaster installed through CoasterScannerShadow. It waits for the sign-in text, then lists every
 * text in the semantics tree and draws the window to a PNG.
 */
package cn.britevia.frostflare

import android.bluetooth.BluetoothManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import cn.britevia.frostflare.stubs.coaster.Coaster
import cn.britevia.frostflare.stubs.coaster.CoasterScannerShadow
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the server and coaster stand-ins and MainActivity under Robolectric. Prints what the
 * first screen shows and saves it as target/start.png (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [CoasterScannerShadow::class])
class Start {
    @get:Rule val rule = AppRule(email = null)

    @Test
    fun firstScreen() {
        val app = rule.compose.activity.application
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        Coaster("FFC0A1B2C3D4").install(app)
        rule.waitFor(S[S.signIn])
        // Walks each root level by level: every step yields the children of the previous level and
        // stops at the first empty one. A node can hold several texts, so all of them are taken.
        val texts = rule.compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }.toList()
        }
        println("First screen (server stand-in at ${rule.server.url}):")
        texts.forEach { println("  $it") }
        assertTrue(rule.compose.onAllNodesWithText(S[S.signIn]).fetchSemanticsNodes().isNotEmpty())
        // Drawing the decor view runs on the UI thread; its width and height are the laid-out
        // window size.
        rule.compose.runOnUiThread {
            val view = rule.compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // target is resolved against the working directory and created if missing.
            File("target").mkdirs()
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${File("target/start.png").absolutePath}")
    }
}
