package cn.britevia.frostflare

// GIF decoder (GIF87a/89a): LZW, interlacing and frame disposal, producing composited ARGB frames.
object Gif {
    const val MAX_FRAMES = 600
    const val MAX_SIDE = 4096
    const val PIXEL_BUDGET = 16_000_000L

    /**
     * Only the "GIF" signature and a 6-byte minimum are checked. The version bytes are not
     * checked, so any "GIF" prefix passes.
     */
    fun isGif(b: ByteArray): Boolean = b.size >= 6 && b[0] == 'G'.code.toByte() && b[1] == 'I'.code.toByte() && b[2] == 'F'.code.toByte()

    // Decode to composited ARGB frames, handling GIF disposal (none/keep/restore-bg/restore-prev)
    // and interlacing, capped at MAX_FRAMES source frames.
    // forCoaster retimes frames, drops the ones not kept and shrinks the rest so that the total
    // pixel count stays within PIXEL_BUDGET.
    // null on any error.
    fun decode(b: ByteArray, forCoaster: Boolean = true): Frames? = runCatching { decodeOrThrow(b, forCoaster) }.getOrNull()

    // Per-frame delays in ms (as decodeOrThrow computes them: 10ms units, 100 for a delay of 0 or 1).
    // Only the Graphic Control Extensions are parsed — no LZW or pixel work — and image data is
    // skipped. Empty list on any error.
    private fun scanDelays(b: ByteArray): List<Int> = runCatching { scanDelaysOrThrow(b) }.getOrDefault(emptyList())

    private fun scanDelaysOrThrow(b: ByteArray): List<Int> {
        val r = ByteReader(b)
        r.skip(10) // header + logical screen: 6 + width + height
        val packed = r.u8(); r.skip(2) // bg index, aspect
        // A global colour table has 2^(n+1) RGB entries, so n=7 skips 768 bytes.
        if (packed and 0x80 != 0) r.skip(3 * (1 shl ((packed and 7) + 1)))
        val delays = mutableListOf<Int>()
        var pendingDelay = 0
        // Stops at MAX_FRAMES so the delay list uses the same source-frame index space as
        // decodeOrThrow's cap.
        while (delays.size < MAX_FRAMES && r.pos < b.size) {
            val tag = r.u8()
            if (tag == 0x21) {
                val label = r.u8()
                if (label == 0xF9) {
                    r.u8(); r.u8(); pendingDelay = r.u16(); r.u8(); r.u8() // block size 4, packed, delay, transparent idx, terminator
                } else r.blocks()
            } else if (tag == 0x2C) {
                r.skip(8)
                val ip = r.u8()
                if (ip and 0x80 != 0) r.skip(3 * (1 shl ((ip and 7) + 1)))
                r.u8() // min code size
                r.blocks() // image data — skipped, not LZW-decoded
                // Delays are in 10 ms units, so 5 becomes 50 ms. A delay of 0 or 1 becomes 100 ms.
                delays += if (pendingDelay <= 1) 100 else pendingDelay * 10
                pendingDelay = 0
            } else return delays // trailer (0x3B) or unknown/garbage → stop, like decodeOrThrow
        }
        return delays
    }

    // Box-average downscale of a composited frame by integer factor k; k <= 1 returns a copy.
    private fun shrink(px: IntArray, w: Int, h: Int, k: Int): IntArray {
        // Always returns a fresh array, because the caller's canvas keeps being drawn on.
        if (k <= 1) return px.copyOf()
        // Rounds up: w=10, k=3 gives nw=4. The last column averages only the one real source
        // column, because n counts the pixels actually summed.
        val nw = (w + k - 1) / k
        val nh = (h + k - 1) / k
        val out = IntArray(nw * nh)
        for (y in 0 until nh) {
            val sy = y * k
            val ey = minOf(h, sy + k)
            for (x in 0 until nw) {
                val sx = x * k
                val ex = minOf(w, sx + k)
                var a = 0; var r = 0; var g = 0; var bl = 0; var n = 0
                for (yy in sy until ey) for (xx in sx until ex) {
                    val c = px[yy * w + xx]
                    // ushr keeps the alpha channel non-negative when its top bit is set.
                    a += (c ushr 24) and 0xFF; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; bl += c and 0xFF; n++
                }
                out[y * nw + x] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (bl / n)
            }
        }
        return out
    }

    private fun decodeOrThrow(b: ByteArray, forCoaster: Boolean): Frames {
        if (!isGif(b)) throw IllegalArgumentException("not gif")
        // For the coaster, frames are retimed first (cheap parse): the map holds the kept source
        // frame indices and their delays; frames missing from it are composited but not output.
        val retiming = if (forCoaster) CoasterImage.retime(scanDelays(b)).toMap() else null
        // Integer shrink factor, raised until kept frames × shrunk pixels fit PIXEL_BUDGET.
        val scale: Int
        if (forCoaster) {
            val n = retiming?.size ?: 0
            // Little-endian logical screen size, read straight from the header before ByteReader validates
            // it.
            val lw = (b[6].toInt() and 0xFF) or ((b[7].toInt() and 0xFF) shl 8)
            val lh = (b[8].toInt() and 0xFF) or ((b[9].toInt() and 0xFF) shl 8)
            var k = 1
            // Example: 100 kept frames at 1000x1000. k=2 gives 25,000,000 pixels, which is still
            // over budget. k=3 gives 100×334×334 = 11,155,600, which fits. With n=0, k stays 1.
            while (n.toLong() * ((lw + k - 1) / k) * ((lh + k - 1) / k) > PIXEL_BUDGET) k++
            scale = k
        } else scale = 1

        val r = ByteReader(b)
        r.skip(6)
        val w = r.u16(); val h = r.u16()
        if (w <= 0 || h <= 0 || w > MAX_SIDE || h > MAX_SIDE) throw IllegalArgumentException("size")
        val packed = r.u8()
        val bgIdx = r.u8(); r.u8()
        var gct: IntArray? = null
        if (packed and 0x80 != 0) gct = r.table(1 shl ((packed and 7) + 1))

        // The canvas starts as all zeros, which is transparent black.
        val canvas = IntArray(w * h)
        var disposal = 0
        val out = mutableListOf<IntArray>()
        val outDelays = mutableListOf<Int>()
        var pendingDelay = 0
        var transparent = -1
        // srcIdx counts SOURCE frames (the retiming index space) and bounds the frame count.
        var srcIdx = 0
        while (true) {
            when (r.u8()) {
                0x21 -> {
                    val label = r.u8()
                    if (label == 0xF9) {
                        r.u8()
                        val gp = r.u8()
                        pendingDelay = r.u16()
                        transparent = r.u8()
                        r.u8()
                        // Bits 2–4 of the GCE packed byte hold the disposal method. Bit 0 says
                        // whether the transparent index is valid.
                        disposal = (gp shr 2) and 0x7
                        if (gp and 1 == 0) transparent = -1
                    } else r.blocks()
                }
                0x2C -> {
                    val x = r.u16(); val y = r.u16(); val fw = r.u16(); val fh = r.u16()
                    if (fw > MAX_SIDE || fh > MAX_SIDE) throw IllegalArgumentException("size")
                    val ip = r.u8()
                    var lct: IntArray? = null
                    if (ip and 0x80 != 0) lct = r.table(1 shl ((ip and 7) + 1))
                    val interlaced = ip and 0x40 != 0
                    val ctab = lct ?: gct ?: throw IllegalArgumentException("no palette")
                    val minCode = r.u8()
                    // If LZW data ends early, the remaining pixels stay at index 0.
                    val indices = lzw(r.blocks(), minCode, fw * fh)
                    // Saved only when this frame is to be restored to the previous canvas
                    val prev = if (disposal == 3) canvas.copyOf() else null
                    val order = if (interlaced) interlaceOrder(fh) else IntArray(fh) { it }
                    for (row in 0 until fh) {
                        val cy = y + order[row]; if (cy < 0 || cy >= h) continue
                        for (col in 0 until fw) {
                            val cx = x + col; if (cx < 0 || cx >= w) continue
                            val i = indices[row * fw + col].toInt() and 0xFF
                            // Indices beyond the palette are left unpainted instead of throwing.
                            if (i == transparent || i >= ctab.size) continue
                            canvas[cy * w + cx] = ctab[i]
                        }
                    }
                    if (retiming == null) { // full decode: every frame output
                        // Copied, because later frames and disposal keep changing the canvas.
                        out += canvas.copyOf()
                        outDelays += if (pendingDelay <= 1) 100 else pendingDelay * 10
                    } else {
                        // Dropped frames are still drawn onto the canvas, so the kept frames that
                        // follow composite correctly.
                        val delay = retiming[srcIdx]
                        if (delay != null) { // kept frame: shrink it and use its retimed delay
                            out += shrink(canvas, w, h, scale)
                            outDelays += delay
                        }
                    }
                    // Counts every source frame, kept or not, to match the keys from scanDelays.
                    srcIdx++
                    when (disposal) {
                        2 -> { // restore background
                            // The cleared area is transparent if this frame uses a transparent
                            // index or the background index has no colour.
                            val bg = if (transparent >= 0 || gct == null || bgIdx >= gct.size) 0x00000000 else gct[bgIdx]
                            for (yy in y until minOf(h, y + fh)) for (xx in x until minOf(w, x + fw)) canvas[yy * w + xx] = bg
                        }
                        3 -> prev?.copyInto(canvas) // restore previous
                    }
                    // A Graphic Control Extension applies only to the next image.
                    pendingDelay = 0; transparent = -1; disposal = 0
                    if (srcIdx >= MAX_FRAMES) break
                }
                else -> break // trailer or unknown
            }
        }
        if (out.isEmpty()) throw IllegalArgumentException("no frames")
        // Output size rounds up the same way shrink does.
        return Frames((w + scale - 1) / scale, (h + scale - 1) / scale, out, outDelays)
    }

    // GIF interlacing stores rows in 4 passes (from row 0 stride 8, from row 4 stride 8, from
    // row 2 stride 4, from row 1 stride 2). This gives, for each stored row p, the destination
    // row so stored row p paints at y = top + interlaceOrder(h)[p].
    private fun interlaceOrder(h: Int): IntArray {
        val d = IntArray(h)
        var p = 0
        // Example: h=5 maps stored rows to 0, 4, 2, 1, 3.
        for ((start, step) in listOf(0 to 8, 4 to 8, 2 to 4, 1 to 2)) {
            var y = start
            while (y < h) { d[p++] = y; y += step }
        }
        return d
    }

    // Standard GIF LZW decoder; stops early on truncated or invalid data.
    private fun lzw(data: ByteArray, minCodeSize: Int, pixels: Int): ByteArray {
        require(minCodeSize in 2..8) { "code size" }
        val out = ByteArray(pixels)
        // Example: minCode=8 gives clear=256 and eoi=257.
        val clear = 1 shl minCodeSize; val eoi = clear + 1
        // 4096 is the 12-bit code limit. The stack has one extra slot for the KwKwK first byte.
        val prefix = IntArray(4096); val suffix = ByteArray(4096); val stack = ByteArray(4097)
        var codeSize = minCodeSize + 1; var next = eoi + 1; var old = -1; var oi = 0
        var opos = 0; var dataPtr = 0; var bitBuf = 0; var bits = 0; var first = 0
        while (opos < pixels) {
            while (bits < codeSize) {
                if (dataPtr >= data.size) return out
                // Codes are packed LSB-first across bytes.
                bitBuf = bitBuf or ((data[dataPtr].toInt() and 0xFF) shl bits)
                bits += 8; dataPtr++
            }
            var code = bitBuf and ((1 shl codeSize) - 1); bitBuf = bitBuf ushr codeSize; bits -= codeSize
            if (code == clear) { codeSize = minCodeSize + 1; next = eoi + 1; old = -1; continue }
            if (code == eoi) break
            if (old == -1) {
                if (code >= clear) return out
                out[opos++] = code.toByte(); old = code; first = code; continue
            }
            val inCode = code
            // If code equals next (the KwKwK case), the output is the old string plus its own
            // first byte. A code greater than next is invalid.
            if (code >= next) {
                if (code > next) return out
                stack[oi++] = first.toByte(); code = old
            }
            while (code >= clear) {
                // Guards against prefix cycles in corrupt data overflowing the stack.
                if (oi >= 4096) return out
                stack[oi++] = suffix[code]; code = prefix[code]
            }
            first = code and 0xFF
            stack[oi++] = first.toByte()
            while (oi > 0 && opos < pixels) { oi--; out[opos++] = stack[oi] }
            // Once 4096 entries exist, no new codes are added and the size stays at 12 bits until
            // a clear code.
            if (next < 4096) { prefix[next] = old; suffix[next] = first.toByte(); next++; if (next == (1 shl codeSize) && codeSize < 12) codeSize++ }
            // The code as read, not the rewritten one, becomes the prefix for the next entry.
            old = inCode
        }
        return out
    }

    private class ByteReader(val data: ByteArray) {
        var pos = 0
        fun u8(): Int { if (pos >= data.size) error("eof"); return data[pos++].toInt() and 0xFF }
        fun u16(): Int = u8() or (u8() shl 8)
        fun skip(n: Int) { if (pos + n > data.size) error("eof"); pos += n }
        fun table(n: Int): IntArray {
            val t = IntArray(n)
            // Palette colours are fully opaque.
            for (i in 0 until n) t[i] = (0xFF shl 24) or (u8() shl 16) or (u8() shl 8) or u8()
            return t
        }
        fun blocks(): ByteArray {
            val o = java.io.ByteArrayOutputStream()
            while (true) {
                val len = u8()
                if (len == 0) break
                // A sub-block that runs past the end of the data throws.
                if (pos + len > data.size) error("eof")
                o.write(data, pos, len); pos += len
            }
            return o.toByteArray()
        }
    }
}
