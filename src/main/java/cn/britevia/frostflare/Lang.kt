/*
 * Enumerates exactly two language values, ZH and EN, carrying no other data.
 */
package cn.britevia.frostflare

enum class Lang { ZH, EN }
