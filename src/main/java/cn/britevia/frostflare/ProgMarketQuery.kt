/*
 * Holds market request filters and builds the query string from them plus a per-call cursor, seed
 * and limit, joining the parameters with '&' in a fixed order.
 */
package cn.britevia.frostflare

/**
 * 市集请求参数。
 */
data class ProgMarketQuery(
    val sort: MarketSort = MarketSort.HOT,
    val q: String = "",
    val category: String? = null,
) {
    /**
     * 拼 query 串。
     * seed 仅在 RANDOM 排序且非空时带上。
     */
    fun params(cursor: String?, seed: Long?, limit: Int = MarketQuery.PAGE): String = buildList {
        add("sort=${sort.id}")
        // Whitespace-only search text is treated as absent.
        if (q.isNotBlank()) add("q=${encodeQuery(q)}")
        if (category != null) add("category=${encodeQuery(category)}")
        add("limit=$limit")
        if (cursor != null) add("cursor=${encodeQuery(cursor)}")
        if (sort == MarketSort.RANDOM && seed != null) add("seed=$seed")
    }.joinToString("&")
}
