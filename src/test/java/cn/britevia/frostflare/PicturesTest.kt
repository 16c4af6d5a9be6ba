/*
 * Covers the picture library through MainActivity and AppRule's server: picking a photo, making an
 * animation, editing an overlay, sending a picture to a coaster, renaming, deleting and the
 * library limit. answerPicker registers bytes behind a content Uri and answers the picker intent
 * the activity started. saveNamed then finishes the editor by naming the result. Pictures can also
 * be uploaded directly through FrostflareApi, and results are checked against api.library().
 * NATIVE graphics mode lets Bitmap encode and decode real pixels, which both jpeg and the app's
 * decoding rely on.
 */
package cn.britevia.frostflare

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The picture jobs through MainActivity against the server stand-in; photos are "picked" from the host's side. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wider than 320dp, a dialog holding a text field never gets idle (robolectric/robolectric#8460).
@Config(qualifiers = "w320dp-h640dp-xhdpi")
class PicturesTest {
    @get:Rule val rule = AppRule()
    private val compose get() = rule.compose
    private val api get() = FrostflareApi(rule.token)

    /**
     * A solid-colour ARGB bitmap of the given size, compressed as JPEG at quality 90.
     */
    private fun jpeg(w: Int, h: Int, color: Int): ByteArray =
        ByteArrayOutputStream().also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    /** Puts a still in the account's library the way another phone would. */
    private fun upload(name: String, color: Int = Color.BLUE) =
        runBlocking(Dispatchers.IO) { api.uploadImage(jpeg(560, 170, color), false, name) }

    private fun library() = runBlocking(Dispatchers.IO) { api.library() }

    /** Clicks the last node showing [text], scrolling it into view where it sits in a scrolling page. */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().apply { runCatching { performScrollTo() } }.performClick()

    private fun openLibrary() {
        rule.waitFor(S[S.library])
        compose.onAllNodesWithText(S[S.library])[0].performClick()
        rule.waitFor(S[S.galleryMine])
    }

    /** Answers the photo picker the app launched with [bytes] behind a content Uri. */
    private fun answerPicker(bytes: ByteArray) {
        // The Uri is keyed by the byte count, so picks of different sizes get different Uris.
        val uri = Uri.parse("content://photos/${bytes.size}")
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver)
            .registerInputStream(uri, ByteArrayInputStream(bytes))
        val activity = shadowOf(compose.activity)
        // Waits up to 10 s for the app to start the picker for a result; an answer given earlier
        // would find no request to reply to.
        compose.waitUntil(10_000) { activity.peekNextStartedActivityForResult() != null }
        // Replies to that same intent with RESULT_OK and the Uri as its data.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Saves the open overlay editor's new picture under [name]. */
    private fun saveNamed(name: String) {
        // Waits up to 20 s for the editor's save button to appear before clicking it.
        compose.waitUntil(20_000) { compose.onAllNodesWithText(S[S.save]).fetchSemanticsNodes().isNotEmpty() }
        click(S[S.save])
        rule.waitFor(S[S.nameHint])
        // The first text field is taken as the name dialog's.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(name)
        // The second save confirms the name.
        click(S[S.save])
    }

    @Test
    fun aPickedPhotoFramedAndNamedJoinsTheLibrary() {
        openLibrary()
        // A pick that does not decode is reported and leaves the library as it was.
        click(S[S.addPicture])
        // Three bytes that decode as no image.
        answerPicker(byteArrayOf(1, 2, 3))
        rule.waitFor(S[S.picUnreadable])

        click(S[S.addPicture])
        answerPicker(jpeg(1200, 800, Color.rgb(200, 80, 30)))
        // A decodable photo leads on to the crop step.
        rule.waitFor(S[S.cropUse])
        click(S[S.cropUse])
        saveNamed("Beach")
        rule.waitFor("Beach")
        val saved = library().images.single()
        // A picture saved from a still is not animated.
        assertEquals("Beach" to false, saved.name to saved.animated)
    }

    @Test
    fun twoLibraryStillsMakeAnAnimation() {
        upload("Sky"); upload("Sea", Color.GREEN)
        openLibrary()
        rule.waitFor("Sky")
        click(S[S.makeGif])
        rule.waitFor(S[S.gifHint])
        // Waits until the Sea thumbnail is on screen before tapping the frames.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Sea").fetchSemanticsNodes().isNotEmpty() }
        // The frames are tapped in order: Sky, then Sea.
        compose.onNodeWithContentDescription("Sky").performClick()
        compose.onNodeWithContentDescription("Sea").performClick()
        click(S[S.gifMake])
        saveNamed("Waves")
        rule.waitFor("Waves")
        // The card's short animation label, with %d filled by 2 frames.
        rule.waitFor(S[S.picAnimShort].replace("%d", "2"))
        val gif = library().images.first { it.name == "Waves" }
        assertEquals(true to 2, gif.animated to gif.frames)
    }

    @Test
    fun anOverlaySavedOnAPictureIsKept() {
        val img = upload("Dock")
        openLibrary()
        rule.waitFor("Dock")
        compose.onNodeWithContentDescription(S[S.moreActions]).performClick()
        click(S[S.editOverlay])
        rule.waitFor(S[S.overlayTime])
        // The first switch is the clock's: turn it off and save.
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        click(S[S.save])
        rule.waitFor(S[S.overlaySaved])
        // The server stores the layout with its time flag off.
        assertFalse(library().images.single { it.id == img.id }.layout.time)
        // Opened again, the editor shows the saved layout.
        compose.onNodeWithContentDescription(S[S.moreActions]).performClick()
        click(S[S.editOverlay])
        rule.waitFor(S[S.overlayTime])
        compose.onAllNodes(isToggleable())[0].assertIsOff()
    }

    @Test
    fun aPictureSentToACoasterIsConfirmedByItsState() {
        val sn = "FFC0A1B2C3D4"
        rule.server.addCoaster(sn).activate(sn)
        runBlocking(Dispatchers.IO) { api.bind(sn, "Desk", null) }
        rule.server.markOnline(sn)
        val img = upload("Moon")
        // The coaster list polls; let its clock run until the coaster shows.
        rule.until("the coaster", stepMs = 1000) { compose.onAllNodesWithText("Desk").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Desk")[0].performClick()
        click(S[S.pickPicture])
        rule.waitFor("Moon")
        compose.onNodeWithText("Moon").performClick()
        rule.waitFor(S[S.sendToCoaster])
        click(S[S.sendToCoaster])
        // Sent, then confirmed once the coaster reports the picture's byte count.
        rule.until("the confirmation", stepMs = 1000) { rule.shows(S[S.picShown]) }
        // The server's pic field must equal the uploaded picture's byte count.
        assertEquals(img.bytes.toLong(), (rule.server.state(sn)["pic"] as JsonPrimitive).long)
    }

    @Test
    fun aPictureRenamedAndOneDeleted() {
        upload("Old"); upload("Gone")
        openLibrary()
        rule.waitFor("Old")
        // Newest first: "Gone", then "Old".
        compose.onAllNodesWithContentDescription(S[S.moreActions])[1].performClick()
        click(S[S.rename])
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("New")
        click(S[S.save])
        rule.waitFor("New")
        compose.onAllNodesWithContentDescription(S[S.moreActions])[0].performClick()
        click(S[S.delete])
        rule.waitFor(S[S.deletePictureConfirm])
        // The second Delete is the confirm dialog's, because click takes the last node with that
        // text.
        click(S[S.delete])
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Gone").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("New"), library().images.map { it.name })
    }

    @Test
    fun aFullLibraryIsReportedAndOpensNoPicker() {
        // Fifty uploads, matching the 50 of 50 the count below expects.
        repeat(50) { upload("P$it") }
        openLibrary()
        rule.waitFor(S[S.libraryCount].replace("%d", "50").replace("%n", "50"))
        click(S[S.addPicture])
        rule.waitFor(S[S.libraryFull])
        // A full library starts no picker, so there is no activity waiting for a result.
        assertNull(shadowOf(compose.activity).peekNextStartedActivityForResult())
    }
}
