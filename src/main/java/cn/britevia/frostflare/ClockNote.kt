package cn.britevia.frostflare

import kotlin.text.isSurrogate
import kotlin.text.encodeToByteArray

/** Alarm note validation: a note is limited to [MAX_CHARS] chars and
 *  [MAX_BYTES] UTF-8 bytes of drawable characters. */
object ClockNote {
    const val MAX_CHARS = 12
    const val MAX_BYTES = 39

    /** Drawable excludes UTF-16 surrogate halves, ISO control chars, ZWJ
     *  (U+200D), variation selectors U+FE00–U+FE0F, the combining keycap
     *  (U+20E3) and the symbol range U+2600–U+27BF. */
    fun drawable(c: Char) =
        !c.isSurrogate() && !c.isISOControl() && c != '\u200D' &&
            !('\uFE00' <= c && c <= '\uFE0F') && c != '\u20E3' &&
            !('\u2600' <= c && c <= '\u27BF')

    fun utf8Bytes(s: String): Int = s.encodeToByteArray().size

    fun valid(s: String): Boolean =
        s.length <= MAX_CHARS && utf8Bytes(s) <= MAX_BYTES && s.all(::drawable)

    fun clean(input: String): String {
        val out = StringBuilder()
        var bytes = 0
        for (c in input) {
            if (!drawable(c)) continue
            // Surrogates were skipped above, so each char counted here is 1 to 3 bytes.
            val b = c.toString().encodeToByteArray().size
            // Stops at the first char that would exceed either limit, so the result is always a
            // prefix of the drawable chars.
            if (out.length + 1 > MAX_CHARS || bytes + b > MAX_BYTES) break
            out.append(c)
            bytes += b
        }
        return out.toString()
    }
}
