/*
 * Defines the three constants that identify the gallery's tabs.
 */
package cn.britevia.frostflare

internal enum class GalleryTab { MINE, MARKET, SHARES }
