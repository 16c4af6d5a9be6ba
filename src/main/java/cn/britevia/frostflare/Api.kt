package cn.britevia.frostflare

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Length of a normalized activation code. */
const val ACTIVATION_CODE_LEN = 16

/**
 * encodeDefaults writes default-valued fields too; ignoreUnknownKeys lets extra response fields
 * parse without failing.
 */
val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/** Parse the body's "error" field, fall back to http_<status>, and keep the first 200 chars of
 *  the body as detail. A body that isn't a JSON object never fails the mapping. */
internal fun errorOf(status: Int, body: String): ApiError {
    val code = try {
        json.parseToJsonElement(body).jsonObject["error"]?.jsonPrimitive?.content
    } catch (_: Throwable) {
        null
    } ?: "http_$status"
    return ApiError(status, code, body.take(200))
}

/**
 * Percent-encode a value bound for a URL query parameter: RFC 3986 unreserved chars
 * (alphanumerics and "-._~") pass through, everything else is UTF-8 then %XX-escaped.
 */
fun encodeQuery(v: String): String = buildString {
    for (b in v.encodeToByteArray()) {
        // Masks to 0..255 because Byte is signed; UTF-8 bytes above 0x7F would otherwise index hex
        // digits negatively.
        val c = b.toInt() and 0xFF
        if (c in 'a'.code..'z'.code || c in 'A'.code..'Z'.code || c in '0'.code..'9'.code ||
            c == '-'.code || c == '_'.code || c == '.'.code || c == '~'.code
        ) {
            append(c.toChar())
        } else {
            append('%')
            // Space (0x20) becomes "%20"; "é" is two UTF-8 bytes, giving "%C3%A9".
            append("0123456789ABCDEF"[c shr 4])
            append("0123456789ABCDEF"[c and 0xF])
        }
    }
}

/** The receiver form of [encodeQuery] and [urlEncode], as FrostflareApi calls them. */
@JvmName("encodeQueryOf") fun String.encodeQuery(): String = encodeQuery(this)
@JvmName("urlEncodeOf") fun String.urlEncode(): String = urlEncode(this)

/** RFC 3986 "unreserved" (ASCII alnum + -_.~) passes unescaped,
 *  everything else is UTF-8 then %XX uppercase hex. */
fun urlEncode(v: String): String {
    val sb = StringBuilder()
    for (byte in v.encodeToByteArray()) {
        val c = byte.toInt() and 0xFF
        val ch = c.toChar()
        // c < 128 stops bytes like 0xE9, read as Latin-1 letters, from passing unescaped.
        if (ch.isLetterOrDigit() && c < 128 || ch in "-_.~") {
            sb.append(ch)
        } else {
            sb.append('%'); sb.append("0123456789ABCDEF"[c shr 4]); sb.append("0123456789ABCDEF"[c and 0xF])
        }
    }
    return sb.toString()
}

/**
 * Normalize a typed activation code: uppercase, drop dashes and all whitespace, then fold O->0
 * and I/L->1, and accept it only when exactly ACTIVATION_CODE_LEN alphanumeric chars ("U"
 * excluded) remain. null means "not a code".
 */
fun normalizeActivationCode(typed: String): String? {
    val sb = StringBuilder()
    for (raw in typed.uppercase()) {
        when {
            raw == '-' || raw.isWhitespace() -> {}
            raw == 'O' -> sb.append('0')
            raw == 'I' || raw == 'L' -> sb.append('1')
            raw in '0'..'9' || raw in 'A'..'Z' -> {
                if (raw == 'U') return null // not in the code alphabet
                sb.append(raw)
            }
            else -> return null // punctuation/symbols can't be one code
        }
    }
    val out = sb.toString()
    // Length is checked after dashes and spaces are dropped, so grouped input still matches.
    return if (out.length == ACTIVATION_CODE_LEN) out else null
}
