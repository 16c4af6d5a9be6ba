package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** 市集一页结果。 */
@Serializable
data class ProgMarketPage(
    val listings: List<ProgramListing> = emptyList(),
    val next: String? = null,
    val seed: Long? = null,
)
