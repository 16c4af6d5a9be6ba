/*
 * Holds a device command reply, decoded through kotlinx.serialization.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys still decode.
 */
@Serializable
data class CmdAccepted(
    val accepted: Boolean = false,
    val online: Boolean = false,
    val applied: Boolean? = null,
    val err: String? = null,
    val state: DeviceState? = null,
)
