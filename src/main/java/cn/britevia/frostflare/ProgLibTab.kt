/*
 * Two-value enum naming the MINE and MARKET tabs.
 */
package cn.britevia.frostflare

internal enum class ProgLibTab {
    MINE,
    MARKET
}
