/*
 * Serializable reading holding t and wx, each zero when absent from input.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class WeatherNow(val t: Int = 0, val wx: Int = 0)
