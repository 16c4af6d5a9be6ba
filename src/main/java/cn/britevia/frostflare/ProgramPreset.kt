package cn.britevia.frostflare

class ProgramPreset(
    val id: Int,
    val key: String,
    val name: Str,
    val hint: Str,
    val def: ProgramDef,
) {
    /**
     * Bit mask for this preset, e.g. id 3 gives 8. Shift uses only id's low five bits.
     */
    val bit: Int get() = 1 shl id
}
