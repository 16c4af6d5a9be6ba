/*
 * Serializable wrapper for a list of SymbolHit, which defaults to an empty list when items is
 * absent.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class SymbolHits(val items: List<SymbolHit> = emptyList())
