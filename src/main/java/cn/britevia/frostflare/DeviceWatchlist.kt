/*
 * Serializable watchlist state for a device; every field has a default, so a JSON object that
 * omits a key still decodes.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class DeviceWatchlist(
    val symbols: List<String> = emptyList(),
    val items: List<WatchItem> = emptyList(),
    val quotesUnavailable: Boolean = false,
    val hidden: List<String> = emptyList(),
)
