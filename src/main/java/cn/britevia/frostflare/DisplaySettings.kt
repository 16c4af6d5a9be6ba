/*
 * Holds brightness and dimming values and turns them into the JSON command sent to the device. The
 * companion ranges give each field's bounds, but neither the constructor nor command() checks
 * them.
 */
package cn.britevia.frostflare

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

data class DisplaySettings(
    val bright: Int = 100,
    val dimPct: Int = 15,
    val dimMin: Int = 2,
    val offMin: Int = 10,
) {
    /** Builds the `display` command object sent to the device. */
    fun command(): JsonObject = buildJsonObject {
        // The JSON keys are snake_case, so renaming a property does not change the wire format,
        // but editing a key string here does.
        put("cmd", "display"); put("bright", bright); put("dim_pct", dimPct)
        put("dim_min", dimMin); put("off_min", offMin)
    }

    /**
     * These are inclusive bounds. For example, bright runs from 25 to 100, while dim_min and
     * off_min may be 0.
     */
    companion object {
        val BRIGHT = 25..100
        val DIM_PCT = 1..100
        val DIM_MIN = 0..60
        val OFF_MIN = 0..240
    }
}
