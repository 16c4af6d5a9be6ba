/*
 * Checks a ProgramDef against fixed rules and reports each rule it breaks as a ProgramIssue, which
 * carries the key of the field it concerns and a display text. Every check runs on its own and
 * none stops the others. One bad value can therefore produce several issues: an empty point list
 * gives POINTS_COUNT, and also gives OFF_NEEDS_TWO when end is off.
 */
package cn.britevia.frostflare

enum class ProgramIssue(val field: String, val text: Str) {
    NAME_EMPTY("name", S.progErrNameEmpty),
    NAME_LONG("name", S.progErrNameLong),
    NAME_BYTES("name", S.progErrNameBytes),
    NAME_CHARS("name", S.progErrNameChars),
    CAT("cat", S.progErrCat),
    END("end", S.progErrEnd),
    POINTS_COUNT("pts", S.progErrPointsCount),
    FIRST_NOT_ZERO("pts", S.progErrFirstZero),
    MINUTES_ORDER("pts", S.progErrMinutesOrder),
    MINUTES_RANGE("pts", S.progErrMinutesRange),
    TEMP_RANGE("pts", S.progErrTempRange),
    TEMP_STEP("pts", S.progErrTempStep),
    OFF_NEEDS_TWO("end", S.progErrOffNeedsTwo),
}

/** Every rule [def] breaks, in the order above; empty when the coaster can take it. */
fun programIssues(def: ProgramDef): List<ProgramIssue> = buildList {
    val name = def.name
    val pts = def.pts
    if (name.isEmpty()) add(ProgramIssue.NAME_EMPTY)
    // Names are limited by code points (8) and by UTF-8 bytes (28); for example, eight four-byte
    // characters pass the first check but, at 32 bytes, fail the second.
    if (codePointCount(name) > 8) add(ProgramIssue.NAME_LONG)
    if (name.toByteArray(Charsets.UTF_8).size > 28) add(ProgramIssue.NAME_BYTES)
    if ('"' in name || '\\' in name) add(ProgramIssue.NAME_CHARS)
    if (def.cat !in ProgramCat.ALL) add(ProgramIssue.CAT)
    if (def.end != ProgramEnd.HOLD && def.end != ProgramEnd.OFF) add(ProgramIssue.END)
    if (pts.size !in 1..5) add(ProgramIssue.POINTS_COUNT)
    if (pts.isNotEmpty() && pts[0].min != 0) add(ProgramIssue.FIRST_NOT_ZERO)
    // Minutes must rise strictly, so two neighbouring points with equal minutes also count as out
    // of order.
    if (pts.zipWithNext().any { (a, b) -> b.min <= a.min }) add(ProgramIssue.MINUTES_ORDER)
    if (pts.any { it.min !in 0..1440 }) add(ProgramIssue.MINUTES_RANGE)
    if (pts.any { it.c !in -10.0..75.0 }) add(ProgramIssue.TEMP_RANGE)
    // A value is on a half-degree step when doubling it gives a whole number: 61.5 × 2 = 123
    // passes, while 61.3 × 2 = 122.6 fails.
    if (pts.any { (it.c * 2) % 1.0 != 0.0 }) add(ProgramIssue.TEMP_STEP)
    if (def.end == ProgramEnd.OFF && pts.size < 2) add(ProgramIssue.OFF_NEEDS_TWO)
}
