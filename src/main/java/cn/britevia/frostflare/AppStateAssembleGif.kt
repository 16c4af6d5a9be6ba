package cn.britevia.frostflare

/**
 * Builds the animated GIF. [CoasterImage.assemble] is tried first; if it can't
 * use the JPEGs as they are, each one is decoded and rebuilt as a cover-fitted
 * scene instead.
 */
internal fun AppState.assembleGif(jpegs: List<ByteArray>): CoasterImage.Result {
    // One delay per JPEG, all equal to gifDelayMs.
    val delays = List(jpegs.size) { gifDelayMs }
    return CoasterImage.assemble(jpegs, delays) ?: run {
        val frames = jpegs.map { bytes ->
            // An undecodable frame is reported as unreadable, not as too big.
            val f = decodeStill(bytes) ?: throw IllegalStateException(S.get(S.picUnreadable))
            Scene(listOf(Layer(f, 0, Placement.cover(f.w, f.h))))
        }
        CoasterImage.build(frames, delays, platformJpeg)
    }
}
