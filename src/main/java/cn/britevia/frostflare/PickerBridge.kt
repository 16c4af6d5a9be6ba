package cn.britevia.frostflare

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Bridges the system photo picker to suspending callers: launchers are installed once, and a
 * caller suspends on [pick] / [pickMany] until pictures are delivered.
 */
object PickerBridge {
    private var launcher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    private var multi: ActivityResultLauncher<PickVisualMediaRequest>? = null
    /**
     * Only one caller can wait at a time; a new pickMany replaces the previous callback.
     */
    private var waiting: ((List<Uri>) -> Unit)? = null

    fun install(l: ActivityResultLauncher<PickVisualMediaRequest>) { launcher = l }
    fun installMulti(l: ActivityResultLauncher<PickVisualMediaRequest>) { multi = l }

    /**
     * A dismissed picker gives null, which becomes an empty list, so pick returns null.
     */
    fun deliver(uri: Uri?) = deliverMany(listOfNotNull(uri))

    fun deliverMany(uris: List<Uri>) {
        waiting?.invoke(uris)
        // Cleared after use, so a delivery with no pick waiting is dropped.
        waiting = null
    }

    /** Suspends until a picture is chosen (null if none was chosen or no launcher is installed). */
    suspend fun pick(): Uri? = pickMany(1).firstOrNull()

    /** Suspends until up to [max] pictures are chosen (empty if none or no launcher is installed). */
    suspend fun pickMany(max: Int): List<Uri> = suspendCancellableCoroutine { cont ->
        val l = if (max <= 1) launcher else (multi ?: launcher)
        if (l == null) {
            cont.resume(emptyList())
        } else {
            // Extra results are cut to max, so max 3 with five delivered resumes with the first
            // three.
            waiting = { uris -> cont.resume(uris.take(max)) }
            l.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }
}

/**
 * Up to [max] picked pictures, read through the app's ContentResolver (empty on cancel). A pick
 * that can't be read stays in the list as empty bytes, so the caller counts it as unreadable.
 */
suspend fun pickImages(max: Int): List<ByteArray> = PickerBridge.pickMany(max).map { uri ->
    withContext(Dispatchers.IO) {
        runCatching { AppContext.app.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
            ?: ByteArray(0)
    }
}
