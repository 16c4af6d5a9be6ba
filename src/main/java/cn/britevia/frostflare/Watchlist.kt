/*
 * Serializable wrapper around a WatchItem list that defaults to empty.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class Watchlist(val items: List<WatchItem> = emptyList())
