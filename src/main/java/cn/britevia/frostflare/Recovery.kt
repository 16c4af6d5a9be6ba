/*
 * Enumerates three recovery values, with ordinals following declaration order: SELF, CLICK, RETRY.
 */
package cn.britevia.frostflare

enum class Recovery {
    SELF,
    CLICK,
    RETRY,
}
