/*
 * Serializable device record keyed by sn; every other field has a default, so payloads that omit
 * them still decode.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class Device(
    val sn: String,
    val name: String = "",
    val online: Boolean = false,
    val lastSeen: Long? = null,
    val city: String? = null,
    val state: DeviceState? = null,
    val pending: Boolean = false,
    val activated: Boolean = true,
)
