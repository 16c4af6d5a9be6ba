/*
 * Serializable quote row where only symbol is required; name and market default to empty, and
 * price and change to null.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class WatchItem(
    val symbol: String,
    val name: String = "",
    val market: String = "",
    val price: Double? = null,
    val changePct: Double? = null,
)
