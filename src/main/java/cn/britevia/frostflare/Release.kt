/*
 * Release metadata decoded from JSON, where snake_case keys map through SerialName; every field
 * has a default, so absent keys become zero or empty.
 */
package cn.britevia.frostflare

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Release(
    @SerialName("version_code")
    val versionCode: Int = 0,
    @SerialName("version_name")
    val versionName: String = "",
    val notes: String = "",
    val file: String = "",
    val sha256: String = "",
    val size: Long = 0,
    @SerialName("min_supported")
    val minSupported: Int = 0,
)
