package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** One geo search hit: a city name, its province or region, and its coordinates. */
@Serializable
data class Place(
    val name: String = "",
    val admin: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0,
)
