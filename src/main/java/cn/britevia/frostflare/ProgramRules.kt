package cn.britevia.frostflare

/** Single-line program name: strip control chars, collapse whitespace, trim. Not capped, so
 *  [programIssues] can tell a name that is too long. */
internal fun cleanProgramName(s: String): String =
    s.filter { !it.isISOControl() }.replace(Regex("\\s+"), " ").trim()

/** Map a program-library or program-market error to a friendly string; the program twin of
 *  [marketErrorText], which answers the codes both markets share. */
internal fun programErrorText(e: Throwable, generic: (Throwable) -> String): String {
    if (e !is ApiError) return generic(e)
    return when (e.code) {
        "library_full" -> S.get(S.progLibraryFull).replace(
            "%n", Regex("\"limit\"\\s*:\\s*(\\d+)").find(e.detail)?.groupValues?.get(1) ?: "30",
        )
        "bad_name" -> S.get(S.progErrName)
        "bad_pts" -> S.get(S.progErrPoints)
        "bad_program" -> S.get(S.progErrInvalid)
        "no_program" -> S.get(S.progErrNoProgram)
        "already_listed" -> S.get(S.progErrAlreadyListed)
        "duplicate" -> S.get(S.progErrDuplicate)
        "no_listing" -> S.get(S.progErrNoListing)
        "own_listing" -> S.get(S.progErrOwnListing)
        "bad_note" -> S.get(S.progErrBadNote).replace("%n", "60")
        else -> marketErrorText(e, generic)
    }
}
