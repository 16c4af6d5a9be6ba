/*
 * Serializable settings holder with one flag, alerts, which defaults to off.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable data class QuantSettings(val alerts: Boolean = false)
