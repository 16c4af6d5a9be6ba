package cn.britevia.frostflare

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Settings snapshot of a pad identified by [sn]: [snapshot] is the raw settings JSON, or null when there is none.
 */
@Serializable
data class SettingsSnapshot(val sn: String = "", val snapshot: JsonObject? = null, val authoritative: Boolean = false) {
  /** The pad's current clock list (possibly empty); null when its firmware keeps none. */
  val clocks: List<Clock>? get() = clocksFromSnapshot(snapshot)
}
