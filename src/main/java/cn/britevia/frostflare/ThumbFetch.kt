package cn.britevia.frostflare

/** Result of a thumbnail request — status and freshness metadata beside bytes. */
sealed interface ThumbFetch {
    /**
     * A null etag means later loads of this id fetch without a condition.
     */
    class Fresh(val bytes: ByteArray, val etag: String?, val maxAgeS: Long) : ThumbFetch
    class NotModified(val maxAgeS: Long) : ThumbFetch
    data object Gone : ThumbFetch
}
