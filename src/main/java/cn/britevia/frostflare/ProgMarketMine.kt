package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** My program listings. */
@Serializable
data class ProgMarketMine(
    val listings: List<ProgramListing> = emptyList(),
)
