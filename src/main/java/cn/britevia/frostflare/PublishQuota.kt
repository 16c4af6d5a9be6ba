/*
 * Serializable quota record that defaults to ten of ten remaining, not suspended.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class PublishQuota(
    val limit: Int = 10,
    val remaining: Int = 10,
    val suspended: Boolean = false,
)
