/*
 * Serializable record of accepted and online flags plus version; missing fields decode as false or
 * empty.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class OtaAccepted(
    val accepted: Boolean = false,
    val online: Boolean = false,
    val version: String = ""
)
