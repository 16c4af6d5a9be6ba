package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** A flat list of places; empty by default. */
@Serializable
data class PlaceList(val places: List<Place> = emptyList())
