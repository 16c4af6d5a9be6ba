package cn.britevia.frostflare

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Fetches one library thumbnail while holding a permit of [gate]; a failed
 * fetch or decode leaves the thumbnails unchanged.
 */
internal class LoadMissingThumb(
    private val gate: Semaphore,
    private val state: AppState,
    private val id: String,
) {
    suspend fun run() {
        gate.withPermit {
            val bmp = runCatching { jpegToImageBitmap(state.api().thumbnail(id)) }.getOrNull()
            // Builds a new map and assigns it, replacing any earlier bitmap for this id.
            if (bmp != null) state.thumbs = state.thumbs + (id to bmp)
        }
    }
}
