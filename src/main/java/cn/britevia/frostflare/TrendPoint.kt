/*
 * One trend sample at time t: plateC plus a nullable powerW.
 */
package cn.britevia.frostflare

data class TrendPoint(val t: Long, val plateC: Double, val powerW: Double?)
