/*
 * Holds a serializable countdown and alarm list. Their defaults let missing fields deserialize,
 * and MAX_ALARMS also bounds user slot numbers.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class Schedule(
    val countdown: Countdown = Countdown(),
    val alarms: List<Alarm> = emptyList(),
) {
    companion object {
        const val MAX_ALARMS = 8
    }
}
