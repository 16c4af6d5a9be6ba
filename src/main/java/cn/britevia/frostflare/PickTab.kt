/*
 * Names the two choices MINE and MARKET, as plain constants with no data or behavior.
 */
package cn.britevia.frostflare

enum class PickTab { MINE, MARKET }
