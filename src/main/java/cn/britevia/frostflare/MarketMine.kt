/*
 * Serializable holder of listings; a missing field decodes as an empty list.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class MarketMine(val listings: List<MarketListing> = emptyList())
