package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so decoding tolerates missing keys; points go through
 * ProgramPointSerializer.
 */
@Serializable
data class ProgramListing(
    val id: String,
    val name: String = "",
    val note: String = "",
    val cat: String = ProgramCat.HOT,
    val comp: Boolean = true,
    val end: String = ProgramEnd.HOLD,
    val pts: List<@Serializable(with = ProgramPointSerializer::class) ProgramPoint> = emptyList(),
    val adds: Int = 0,
    val publishedAt: Long? = null,
    // moderation state; a missing status counts the same as pending or live
    val status: String? = null,
    val reason: String? = null,
    val programId: String? = null,
    val official: Boolean = false,
    val origin: ListingOrigin? = null,
) {
    /**
     * Rebuilt on every read from the listing's program fields only; id, note, adds, moderation
     * state and origin are left out.
     */
    val def: ProgramDef get() = ProgramDef(name = name, cat = cat, comp = comp, end = end, pts = pts)
    // true while the status is missing, pending or live
    val active: Boolean get() = status == null || status == "pending" || status == "live"
}
