package cn.britevia.frostflare

/**
 * Maps a grid or list index to the key of items[i].
 */
class IndexedItemKey(
        private val key: (Any?) -> Any,
        private val items: List<Any?>,
    ) : (Int) -> Any {
        /**
         * An index outside items throws IndexOutOfBoundsException.
         */
        override fun invoke(i: Int): Any = key(items[i])
    }
