/*
 * Serializable record of one symbol match; only symbol is required, while name and market have
 * defaults.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class SymbolHit(val symbol: String, val name: String = "", val market: String = "")
