/*
 * Returns null for every item, so all items share one content type.
 */
package cn.britevia.frostflare

object NoContentType : (Any?) -> Nothing? {
        override fun invoke(i: Any?): Nothing? = null
    }
