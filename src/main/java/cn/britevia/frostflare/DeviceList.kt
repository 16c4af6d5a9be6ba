/*
 * Serializable wrapper for a device list; a missing devices field decodes as an empty list.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class DeviceList(val devices: List<Device> = emptyList())
