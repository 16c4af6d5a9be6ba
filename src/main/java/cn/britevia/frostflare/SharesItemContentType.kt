package cn.britevia.frostflare

/**
 * Maps a list index to the content type of items[i].
 */
class SharesItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
        override fun invoke(i: Int): Any? = contentType(items[i])
    }
