package cn.britevia.frostflare

/** One marketplace browse request. */
data class MarketQuery(
    val sort: MarketSort = MarketSort.HOT,
    val q: String = "",
    val category: String? = null,
    val kind: String? = null,
) {
    companion object {
        const val PAGE = 20
    }

    /**
     * `cursor` is URL-encoded before joining, the same way `q` is.
     * `seed` is only sent for [MarketSort.RANDOM].
     */
    fun params(cursor: String?, seed: Long?, limit: Int = PAGE): String =
        buildList {
            // With defaults and no cursor this yields "sort=hot&limit=20".
            add("sort=${sort.id}")
            // A blank or whitespace-only query is left out entirely.
            if (q.isNotBlank()) add("q=${encodeQuery(q)}")
            if (category != null) add("category=${encodeQuery(category)}")
            if (kind != null) add("kind=$kind")
            // The limit is always sent, 20 unless the caller overrides it.
            add("limit=$limit")
            if (cursor != null) add("cursor=${encodeQuery(cursor)}")
            if (sort == MarketSort.RANDOM && seed != null) add("seed=$seed")
        }.joinToString("&")
}
