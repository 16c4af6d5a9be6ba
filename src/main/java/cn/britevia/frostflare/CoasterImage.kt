package cn.britevia.frostflare

/**
 * Turns a picture into the FFA1 bytes a coaster holds, or says up front that it
 * can't.  The coaster holds 1,044,480 bytes, so the check happens here, before
 * anything is written.
 *
 * Rendering and JPEG encoding are supplied from outside; everything in between
 * is arithmetic.
 */
object CoasterImage {

    /** Every frame is encoded at exactly this size. */
    const val W = 560
    const val H = 170

    /** What the coaster holds. */
    const val MAX_BYTES = 1_044_480

    /** Most frames an animation keeps after retiming. */
    const val MAX_FRAMES = 64

    /** Shortest delay a frame is given. */
    const val MIN_DELAY_MS = 100

    /** Size a still is stepped down towards before quality stops dropping. */
    const val STILL_TARGET = 48 * 1024

    /** Best quality first.  The ladder only steps down while the encoding actually has to shrink. */
    private val QUALITIES = listOf(85, 80, 75, 70, 65, 60, 55, 50, 45, 40)

    interface JpegEncoder {
        /** Encodes the [argb] pixels of a [w]x[h] image as a JPEG at [quality]. */
        fun encode(argb: IntArray, w: Int, h: Int, quality: Int): ByteArray
    }

    class Result(val bytes: ByteArray, val animated: Boolean, val frames: Int, val quality: Int) {
        val fitsCoaster get() = bytes.size <= MAX_BYTES
    }

    /** This picture, encoded at every quality tried, does not fit. */
    class TooBig(val bytes: Int) : Exception("picture is $bytes bytes, the coaster holds $MAX_BYTES")

    /**
     * Merges frames until each shown frame lasts at least 100 ms, then halves
     * the frame count until it is at most [maxFrames].  Returns, per kept frame,
     * the index of the source frame shown and how long it is shown.
     */
    fun retime(delays: List<Int>, maxFrames: Int = MAX_FRAMES): List<Pair<Int, Int>> {
        var i = 0
        var keep = ArrayList<Pair<Int, Int>>()
        var clock = 0
        for (d in delays) {
            clock += d
            // The 100 ms floor is fixed here; maxFrames only limits the count. Example: delays 40,
            // 40, 40, 200 keep (2, 120) and (3, 200).
            if (clock >= MIN_DELAY_MS) { keep.add(i to clock); clock = 0 }
            i++
        }
        if (clock > 0) {
            // A tail that never reached the floor is never lost: kept as its own
            // frame when nothing else was kept, otherwise added to the last one.
            if (keep.isEmpty()) keep.add((delays.lastIndex) to maxOf(clock, MIN_DELAY_MS))
            else keep[keep.lastIndex] = keep.last().let { (f, t) -> f to (t + clock) }
        }
        /**
         * Pairs of frames merge into one that shows the later source frame for their summed delay;
         * an odd frame out stays alone. Example: 5 frames with maxFrames 2 become 3, then 2.
         */
        while (keep.size > maxFrames) keep = ArrayList(keep.chunked(2).map { it.last().first to it.sumOf { p -> p.second } })
        /**
         * Delays are stored as u16, so a merged delay over 65535 ms is cut to 65535.
         */
        return keep.map { (f, t) -> f to t.coerceAtMost(0xFFFF) }
    }

    /** Little-endian reads. */
    private fun u16(b: ByteArray, i: Int) = (b[i].toInt() and 0xFF) or (b[i + 1].toInt() and 0xFF shl 8)
    /**
     * Reads into a Long so an offset or length with the top bit set stays positive and fails the
     * bounds check instead of wrapping negative.
     */
    private fun u32(b: ByteArray, i: Int) = (0 until 4).fold(0L) { v, k -> v or ((b[i + k].toLong() and 0xFF) shl (8 * k)) }

    /**
     * Splits an FFA1 file into its frames as (delay, JPEG bytes), or returns
     * null when the file is not well formed.
     */
    fun unpackFfa1(b: ByteArray): List<Pair<Int, ByteArray>>? {
        if (b.size < 12 || b[0] != 'F'.code.toByte() || b[1] != 'F'.code.toByte() || b[2] != 'A'.code.toByte() || b[3] != '1'.code.toByte()) return null
        val n = u16(b, 8)
        // The header is 12 bytes, followed by 10 bytes per frame record. The whole table must lie
        // inside the file.
        if (n == 0 || 12 + n * 10 > b.size) return null
        return (0 until n).map { i ->
            val rec = 12 + i * 10                                    // [u16 delay][u32 off][u32 len]
            val off = u32(b, rec + 2); val len = u32(b, rec + 6)
            val t = u16(b, rec)
            // Every frame must be non-empty and lie wholly inside the file, otherwise the file is
            // rejected as a whole.
            if (off < 0 || len <= 0 || off + len > b.size) return null
            t to b.copyOfRange(off.toInt(), (off + len).toInt())
        }
    }

    /**
     * Inverse of [unpackFfa1].
     */
    fun packFfa1(jpegs: List<ByteArray>, delays: List<Int>, loop: Int = 0): ByteArray {
        val table = jpegs.size * 10
        val out = ByteArray(12 + table)
        "FFA1".encodeToByteArray().copyInto(out, 0)
        fun put16(i: Int, v: Int) { out[i] = v.toByte(); out[i + 1] = (v ushr 8).toByte() }
        fun put32(i: Int, v: Int) { for (k in 0 until 4) out[i + k] = (v ushr (8 * k)).toByte() }
        // Header layout: magic, width, height, frame count, loop count, each field a little-endian
        // u16 after the magic.
        put16(4, W); put16(6, H); put16(8, jpegs.size); put16(10, loop)
        var off = 12 + table
        for ((i, j) in jpegs.withIndex()) {
            val rec = 12 + i * 10
            put16(rec + 0, delays[i])
            put32(rec + 2, off)
            put32(rec + 6, j.size)
            off += j.size
        }
        // JPEGs follow the table in the same order as their records, so each lands at the offset
        // written for it.
        return ByteArray(off).also { out.copyInto(it, 0); var p = 12 + table; for (j in jpegs) { j.copyInto(it, p); p += j.size } }
    }

    /** Packs already-encoded frames, or returns null when they do not fit the coaster. */
    fun assemble(jpegs: List<ByteArray>, delays: List<Int>): Result? {
        require(jpegs.size == delays.size) { "one delay per frame" }
        // Clamping keeps every delay at least MIN_DELAY_MS and within u16.
        val repaired = delays.map { it.coerceIn(MIN_DELAY_MS, 0xFFFF) }
        val bytes = packFfa1(jpegs, repaired)
        // Quality 0 means the frames arrived already encoded, so no quality was chosen here.
        return if (bytes.size <= MAX_BYTES) Result(bytes, true, jpegs.size, 0) else null
    }

    private fun px(memo: HashMap<Int, IntArray>, s: List<Scene>, i: Int): IntArray =
        memo.getOrPut(i) { s[i].render() }

    fun build(scenes: List<Scene>, delays: List<Int>, enc: JpegEncoder): Result {
        require(scenes.isNotEmpty()) { "a picture needs at least one scene" }
        // Each scene is rendered once and reused across quality steps and retimings.
        val memo = HashMap<Int, IntArray>()

        // A single scene is always a still, and its delay is ignored.
        if (scenes.size == 1) return still(px(memo, scenes, 0), enc)

        // A scene with no delay given is shown for 100 ms.
        var keep = scenes.indices.map { it to delays.getOrElse(it) { 100 } }
        while (keep.size > 1) {
            for (q in QUALITIES) {
                // Animations start at quality 80; 85 is used only for stills.
                if (q > 80) continue
                val jpegs = keep.map { (i, _) -> enc.encode(px(memo, scenes, i), W, H, q) }
                val bytes = packFfa1(jpegs, keep.map { it.second })
                if (bytes.size <= MAX_BYTES) return Result(bytes, true, keep.size, q)
            }
            // Halve the number of frames, merging their delays, and try again.
            val smaller = retime(delays = keep.map { it.second }, maxFrames = keep.size / 2)
            // retime returns positions within keep, so they are mapped back to scene indices. Each
            // pass at least halves keep, so the loop ends at one frame.
            keep = smaller.map { (at, ms) -> keep[at].first to ms }
        }
        return still(px(memo, scenes, keep.first().first), enc)
    }

    private fun still(px: IntArray, enc: JpegEncoder): Result {
        // Step down until the still is under the target; otherwise keep the
        // smallest encoding, as long as it fits the coaster at all.
        var best: Pair<ByteArray, Int>? = null
        for (q in QUALITIES) {
            val j = enc.encode(px, W, H, q)
            if (best == null || j.size < best.first.size) best = j to q
            // The first quality at or under STILL_TARGET wins, which is also the best quality that
            // reaches it.
            if (j.size <= STILL_TARGET) return Result(j, false, 1, q)
        }
        val (bytes, q) = best!!
        // When no quality gets under the target, the smallest encoding is kept, and TooBig is
        // thrown if even that exceeds MAX_BYTES.
        return Result(bytes, false, 1, q).takeIf { it.fitsCoaster } ?: throw TooBig(bytes.size)
    }

    /**
     * Splits a picture into scenes timed by its first animated layer, and
     * returns them with each scene's delay.  A picture with no animated layer
     * is a single scene.
     */
    fun scenesOf(layers: List<Layer>): Pair<List<Scene>, List<Int>> {
        val anim = layers.firstOrNull { it.src.animated }
            ?: return listOf(Scene(layers)) to listOf(0)
        val timing = retime(anim.src.delaysMs)
        var t = 0
        val scenes = timing.map { (src, ms) ->
            t += ms
            Scene(layers.map { l ->
                // Other animated layers show the frame they have reached by the
                // end of this scene.
                when {
                    l === anim -> l.copy(frame = src)
                    l.src.animated -> l.copy(frame = frameAt(l.src, t))
                    else -> l
                }
            })
        }
        return scenes to timing.map { it.second }
    }

    fun build(layers: List<Layer>, enc: JpegEncoder): Result {
        val (scenes, delays) = scenesOf(layers)
        return build(scenes, delays, enc)
    }

    /** Index of the frame of [src] showing at [ms], looping over its total duration. */
    internal fun frameAt(src: Frames, ms: Int): Int {
        val period = src.delaysMs.sum()
        if (period <= 0) return 0
        // Example: delays 100 and 200 at 350 ms give 350 % 300 = 50, which is frame 0.
        var at = ms % period
        for ((i, d) in src.delaysMs.withIndex()) {
            if (at < d) return i; at -= d
        }
        return src.delaysMs.lastIndex
    }
}
