/*
 * Serializable city weather summary; defaults let decoding succeed when any key is missing.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class WeatherBrief(
    val city: String = "",
    /** Current condition. */
    val now: WeatherNow? = null,
    val sunrise: Int? = null,
    val sunset: Int? = null,
)
