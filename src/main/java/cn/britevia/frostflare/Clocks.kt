package cn.britevia.frostflare

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * The `clocks` list of a snapshot; `null` when the field is absent or can't be
 * decoded.
 */
fun clocksFromSnapshot(snapshot: JsonObject?): List<Clock>? {
    // A missing or non-array clocks field gives null, unlike an empty array.
    val arr = snapshot?.get("clocks") as? JsonArray ?: return null
    // One bad element makes the whole list null.
    return runCatching { json.decodeFromJsonElement<List<Clock>>(arr) }.getOrNull()
}

/** Outbound `clocks` command carrying the whole list. */
fun clocksCommand(list: List<Clock>): JsonObject = buildJsonObject {
    put("cmd", "clocks")
    put("list", buildJsonArray { list.forEach { add(it.wire()) } })
}
