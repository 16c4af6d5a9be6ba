package cn.britevia.frostflare

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Ten minutes of history, in ms.
 */
const val HISTORY_MS = 600_000L
const val POLL_MS = 3_000L
const val REFRESH_MIN_MS = 400L

const val CONFIRM_POLL_MS = 1_000L
const val CONFIRM_WINDOW_MS = 8_000L

/** Bottom-nav destinations. */
val TAB_ROUTES = listOf(Route.DEVICES, Route.WATCHLIST, Route.LIBRARY, Route.PROG_MARKET, Route.SETTINGS)

/** Decodes a library image: an .ffa1 pack into its frames and their indexes,
 *  otherwise the bytes as a single JPEG at index 0. Frames that fail to
 *  decode are skipped. */
fun decodeLibraryImage(bytes: ByteArray): Pair<List<ImageBitmap>, List<Int>> {
    val sqfs = CoasterImage.unpackFfa1(bytes)
    if (sqfs == null) {
        val frames = listOfNotNull(jpegToImageBitmap(bytes))
        // Empty when the JPEG fails to decode, otherwise a single index 0.
        return frames to frames.map { 0 }
    }
    // Index and frame stay paired, so a skipped frame does not shift the indexes of later frames.
    val decoded = sqfs.mapNotNull { (idx, jpg) -> jpegToImageBitmap(jpg)?.let { idx to it } }
    return decoded.map { it.second } to decoded.map { it.first }
}
