package cn.britevia.frostflare

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Serializable
data class Clock(
    val on: Boolean = true,
    val h: Int = 0,
    val m: Int = 0,
    val repeat: String = Repeat.DAILY.id,
    val note: String = "",
    val dismiss: Int = DISMISS_DEFAULT,
    @SerialName("only_on") val onlyOn: Boolean = false,
) {
    /**
     * Zero-padded, e.g. h = 7, m = 5 gives "07:05".
     */
    val hhmm: String get() = "${two(h)}:${two(m)}"

    private fun two(v: Int): String = if (v < 10) "0$v" else v.toString()

    /**
     * Keys match the serialized names, including only_on; an empty note is left out rather than
     * sent as an empty string.
     */
    fun wire(): JsonObject = buildJsonObject {
        put("on", on)
        put("h", h)
        put("m", m)
        put("repeat", repeat)
        if (note.isNotEmpty()) put("note", note)
        put("dismiss", dismiss)
        put("only_on", onlyOn)
    }

    companion object {
        const val DISMISS_DEFAULT = 10
        /** Dismiss options offered to the user. */
        val DISMISS_CHOICES = listOf(10, 30, 60, 300, 0)
        /** Maximum number of alarms. */
        const val MAX = 8

        /** A new alarm set to the hour after the current local hour, with all
         *  other fields at their defaults. */
        fun fresh(nowMs: Long = nowMs()): Clock {
            // Index 3 of localParts is the hour; at 23:xx the next line wraps to h = 0.
            val hh = localParts(nowMs)[3]
            return Clock(on = true, h = (hh + 1) % 24, m = 0)
        }
    }
}
