/*
 * Defines Android BLE timing and MTU constants, provisioning service UUIDs, a small scalar-field
 * reader for JSON text, and the factory returning the Android BleCentral built on the app context.
 */
package cn.britevia.frostflare

import java.util.UUID

internal const val OP_TIMEOUT_MS = 10_000L

internal const val WANT_MTU = 512

internal const val CONNECT_TIMEOUT_MS = 20_000L

internal const val CONNECT_ATTEMPTS = 3

private val PROV_SERVICE_DEFAULT: UUID = UUID.fromString("1775244d-6b43-439b-877c-060f2d9bed07")

private val PROV_SERVICE: UUID = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb")

// 特征用户描述描述符（0x2901）
internal val CHAR_USER_DESC: UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb")

// 从 JSON 里取一个标量字段：带引号的取引号内文本，否则取到 ',' 或 '}' 前并去空白。找不到或畸形 → null。
internal fun jsonString(json: String, key: String): String? {
    val keyAt = json.indexOf("\"$key\"")
    if (keyAt < 0) return null
    // The search starts at the first colon after the key, and the loop then steps past that colon
    // and any whitespace.
    var i = json.indexOf(':', keyAt)
    if (i < 0) return null
    do {
        i++
    } while (i < json.length && json[i].isWhitespace())
    if (i >= json.length) return null
    if (json[i] != '"') {
        // Unquoted values end at the first ',' or '}', so {"n": 12} with key n gives "12".
        val end = json.indexOfFirst(i) { it == ',' || it == '}' }
        if (end < 0) return null
        return json.substring(i, end).trim()
    }
    val start = i + 1
    val end = json.indexOf('"', start)
    return if (end >= 0) json.substring(start, end) else null
}

private inline fun String.indexOfFirst(from: Int, pred: (Char) -> Boolean): Int {
    for (i in from until length) if (pred(this[i])) return i
    return -1
}

fun bleCentral(): BleCentral = AndroidBle(AppContext.app)
