/*
 * Holds market settings as one serializable value: categories, sort keys, report reasons, a name
 * length limit and a publish quota, each falling back to its default when absent from decoded
 * data.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** 市场元数据（分类 / 举报原因 / 配额等）。 */
@Serializable
data class MarketMeta(
    val categories: List<MarketCategory> = DEFAULT_CATEGORIES,
    val sorts: List<String> = listOf("hot", "new", "random"),
    val reportReasons: List<String> = listOf("copyright", "inappropriate", "spam", "other"),
    val nameMax: Int = NAME_MAX,
    val publish: PublishQuota = PublishQuota(),
) {
    /**
     * Returns the first category whose id equals the argument, so an unknown id gives null.
     */
    fun category(id: String?): MarketCategory? = categories.firstOrNull { it.id == id }

    companion object {
        /**
         * Five built-in categories, used whenever decoded data omits categories.
         */
        val DEFAULT_CATEGORIES =
            listOf(
                MarketCategory("scenery", "风景", "Scenery"),
                MarketCategory("anime", "动漫", "Anime"),
                MarketCategory("minimal", "极简", "Minimal"),
                MarketCategory("holiday", "节日", "Holiday"),
                MarketCategory("other", "其他", "Other"),
            )
    }
}
