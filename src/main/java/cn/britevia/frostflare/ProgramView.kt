/*
 * Serializable program record where every field but id has a default, so absent JSON keys take
 * those defaults.
 */
package cn.britevia.frostflare

import kotlinx.serialization.Serializable

@Serializable
data class ProgramView(
    val id: String,
    val name: String = "",
    val cat: String = ProgramCat.HOT,
    val comp: Boolean = true,
    val end: String = ProgramEnd.HOLD,
    val pts: List<ProgramPoint> = emptyList(),
    val note: String = "",
    val sourceListing: String? = null,
) {
    /**
     * Builds a new ProgramDef on each read, leaving out id, note and sourceListing.
     */
    val def get() = ProgramDef(name, cat, comp, end, pts)
}
