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

/** The ten official programs in the coaster's order (hot drinks, cold drinks, food); [ProgramPreset.id]
 *  is the preset's bit (1..10) in the `prog_hide` mask, [ProgramPreset.key] what the coaster reports
 *  in `prog`. Drink-temperature compensation is on while any of them runs. */
val PROGRAM_PRESETS: List<ProgramPreset> = listOf(
    ProgramPreset(1, "drinkable", S.progPresetDrinkable, S.progHintHotDrink, presetDef(ProgramCat.HOT, ProgramEnd.OFF, 0 to 58.0, 120 to 58.0)),
    ProgramPreset(2, "keep_warm", S.progPresetKeepWarm, S.progHintKeepWarm, presetDef(ProgramCat.HOT, ProgramEnd.OFF, 0 to 60.0, 120 to 60.0)),
    ProgramPreset(3, "sake_warm", S.progPresetSakeWarm, S.progHintConvention, presetDef(ProgramCat.HOT, ProgramEnd.HOLD, 0 to 45.0)),
    ProgramPreset(4, "beer", S.progPresetBeer, S.progHintConvention, presetDef(ProgramCat.COLD, ProgramEnd.HOLD, 0 to 6.0)),
    ProgramPreset(5, "white_wine", S.progPresetWhiteWine, S.progHintConvention, presetDef(ProgramCat.COLD, ProgramEnd.HOLD, 0 to 10.0)),
    ProgramPreset(6, "red_wine", S.progPresetRedWine, S.progHintConvention, presetDef(ProgramCat.COLD, ProgramEnd.HOLD, 0 to 16.0)),
    ProgramPreset(7, "sake_cold", S.progPresetSakeCold, S.progHintConvention, presetDef(ProgramCat.COLD, ProgramEnd.HOLD, 0 to 8.0)),
    ProgramPreset(8, "honey", S.progPresetHoney, S.progHintHoney, presetDef(ProgramCat.FOOD, ProgramEnd.OFF, 0 to 42.0, 360 to 42.0)),
    ProgramPreset(9, "yogurt", S.progPresetYogurt, S.progHintYogurt, presetDef(ProgramCat.FOOD, ProgramEnd.HOLD, 0 to 43.0, 480 to 43.0, 481 to 4.0)),
    ProgramPreset(10, "chocolate", S.progPresetChocolate, S.progHintChocolate, presetDef(ProgramCat.FOOD, ProgramEnd.HOLD, 0 to 48.0, 30 to 48.0, 31 to 32.0)),
)

/** The official program the coaster reports as [key] in `prog`, or null. */
fun presetByKey(key: String): ProgramPreset? = PROGRAM_PRESETS.firstOrNull { it.key == key }

private fun presetDef(cat: String, end: String, vararg pts: Pair<Int, Double>) =
    ProgramDef(cat = cat, end = end, pts = pts.map { (min, c) -> ProgramPoint(min, c) })
