package cn.britevia.frostflare

/**
 * Fetches the clip's bytes from [bytes] and decodes them locally into frames.
 */
internal class LoadOverlayFrames(
    private val bytes: suspend () -> ByteArray,
) {
    /**
     * Fetches anew on every call; fetch and decode errors reach the caller.
     */
    suspend fun run() = decodeLibraryImage(bytes())
}
