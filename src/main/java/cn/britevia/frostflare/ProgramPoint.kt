package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/**
 * Serialized as a two-element JSON array through ProgramPointSerializer.
 */
@Serializable(with = ProgramPointSerializer::class)
data class ProgramPoint(val min: Int, val c: Double)
