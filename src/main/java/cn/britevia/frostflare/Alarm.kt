/*
 * Serializable alarm settings whose defaults give a disabled 08:30 alarm, with hhmm rendering the
 * time zero-padded as HH:MM.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class Alarm(
    val on: Boolean = false,
    val h: Int = 8,
    val m: Int = 30,
    val repeat: String = Repeat.WEEKDAYS.id,
    val name: String = "",
    val target: Int? = null,
) {
    val hhmm: String get() = "${h.two()}:${m.two()}"
    /**
     * Pads only values below 10, so 7 becomes "07" while 12 stays "12".
     */
    private fun Int.two() = if (this < 10) "0$this" else "$this"

    companion object { fun fresh(): Alarm = Alarm(on = true) }
}
