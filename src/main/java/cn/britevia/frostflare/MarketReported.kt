/*
 * Holds a decoded report reply; absent fields default to ok true and duplicate false.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class MarketReported(
    val ok: Boolean = true,
    val duplicate: Boolean = false,
)
