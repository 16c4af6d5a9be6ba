/*
 * Holds one decoded listings page; any absent field defaults to an empty list or null.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class MarketPage(
    val listings: List<MarketListing> = emptyList(),
    val next: String? = null,
    val seed: Long? = null,
)
