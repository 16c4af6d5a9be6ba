/*
 * Declares three enum constants, WRITE, JOIN and BIND, whose ordinals follow that order.
 */
package cn.britevia.frostflare

enum class SubStep { WRITE, JOIN, BIND }
