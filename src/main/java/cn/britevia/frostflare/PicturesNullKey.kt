package cn.britevia.frostflare

/**
 * Always returns null, for any item, whatever its type.
 */
object PicturesNullKey : (Any?) -> Nothing? {
        override fun invoke(i: Any?): Nothing? = null
    }
