/*
 * Serializable holder pairing a ProgramView list with an integer limit.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when either field is absent from input.
 */
@Serializable
data class ProgramLibrary(
    val programs: List<ProgramView> = emptyList(),
    val limit: Int = 30,
)
