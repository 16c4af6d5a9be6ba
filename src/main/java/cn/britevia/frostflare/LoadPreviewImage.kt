package cn.britevia.frostflare

/**
 * Decodes the already-downloaded [bytes] locally into frames.
 */
internal class LoadPreviewImage(
    private val bytes: ByteArray,
) {
    /**
     * Not suspending and does no network work, so it runs directly on the caller's thread.
     */
    fun run() = decodeLibraryImage(bytes)
}
