/*
 * Serializable market category whose label picks the Chinese or English name by current language.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class MarketCategory(
    val id: String,
    val zh: String = "",
    val en: String = "",
) {
    val label: String
        get() {
            // Any language other than ZH uses the English name.
            val s = if (S.lang == Lang.ZH) zh else en
            // A blank name, such as an omitted one, falls back to the id.
            return s.ifBlank { id }
        }
}
