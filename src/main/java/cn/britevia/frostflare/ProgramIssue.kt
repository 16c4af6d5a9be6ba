package cn.britevia.frostflare

/**
 * `field` is the ProgramDef key the issue belongs to. Several issues can share the same field.
 */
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
