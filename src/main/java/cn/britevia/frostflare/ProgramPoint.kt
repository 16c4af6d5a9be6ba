/*
 * Holds one program point, an integer min paired with a double c, and renders it as a two-element
 * JSON array.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray

@Serializable(with = ProgramPointSerializer::class)
data class ProgramPoint(val min: Int, val c: Double) {
    /** `[min, c]`. */
    fun toJson(): JsonArray = buildJsonArray { add(min); add(c) }
}
