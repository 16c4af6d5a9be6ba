/*
 * Serializable price with an integer amount, currency code and display text; each field has a
 * default, so missing keys still decode.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class Price(
    val amount: Int = 0,
    val currency: String = "CNY",
    val display: String = ""
)
