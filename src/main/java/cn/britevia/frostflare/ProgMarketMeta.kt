package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** Program market enums, input limits and publish quota. */
@Serializable
data class ProgMarketMeta(
    val categories: List<String> = ProgramCat.ALL,
    val sorts: List<String> = listOf("hot", "new", "random"),
    val reportReasons: List<String> = listOf("unsafe", "inappropriate", "spam", "other"),
    val nameMax: Int = 8,
    val noteMax: Int = 60,
    val publish: PublishQuota = PublishQuota(),
)
