/*
 * Describes a temperature program as a list of minute/temperature points with a category, a comp
 * flag and an end mode. It can be serialised with kotlinx, written out as a JSON object through
 * toJson, or read back as a temperature at any minute through targetAt.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

@Serializable
data class ProgramDef(
    val name: String = "",
    val cat: String = ProgramCat.HOT,
    val comp: Boolean = true,
    val end: String = ProgramEnd.HOLD,
    val pts: List<ProgramPoint> = listOf(ProgramPoint(0, 58.0)),
) {
    /**
     * Keys are written in a fixed order, and sourceListing is added only when it is non-null, so a
     * null leaves the key out rather than writing a JSON null.
     */
    fun toJson(sourceListing: String? = null): JsonObject = buildJsonObject {
        put("name", name)
        put("cat", cat)
        put("comp", comp)
        put("end", end)
        putJsonArray("pts") { pts.forEach { add(it.toJson()) } }
        if (sourceListing != null) put("sourceListing", sourceListing)
    }

    /**
     * The minute of the last point, which is the program's length when the minutes are in order; 0
     * for an empty list.
     */
    val spanMin: Int get() = pts.lastOrNull()?.min ?: 0

    /** Target temperature at `minute` into the program, linearly interpolated
     *  between neighbouring points and held at the first and last point. */
    fun targetAt(minute: Double): Double {
        if (pts.isEmpty()) return 0.0
        if (minute <= pts[0].min) return pts[0].c

        var i = 1
        while (i < pts.size) {
            val curr = pts[i]
            if (minute <= curr.min) {
                val prev = pts[i - 1]
                // Reaching this line means minute > prev.min and minute <= curr.min, so the
                // divisor is positive; for example, points (0, 58.0) and (60, 70.0) at minute 15
                // give t = 0.25 and 58 + 12 × 0.25 = 61.0.
                val t = (minute - prev.min) / (curr.min - prev.min)
                return prev.c + (curr.c - prev.c) * t
            }
            i++
        }
        return pts.last().c
    }
}
