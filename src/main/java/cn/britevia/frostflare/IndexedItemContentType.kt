package cn.britevia.frostflare

/**
 * Maps a grid or list index to the content type of items[i].
 */
class IndexedItemContentType(
        private val contentType: (Any?) -> Any?,
        private val items: List<Any?>,
    ) : (Int) -> Any? {
        /**
         * An index outside items throws IndexOutOfBoundsException.
         */
        override fun invoke(i: Int): Any? = contentType(items[i])
    }
