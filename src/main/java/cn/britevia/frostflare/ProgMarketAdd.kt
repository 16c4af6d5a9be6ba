/*
 * Serializable wrapper around one optional ProgramView, which is null when absent.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class ProgMarketAdd(val program: ProgramView? = null)
