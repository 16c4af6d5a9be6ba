package cn.britevia.frostflare

const val NAME_MAX = 24
const val NOTE_MAX = 200
const val PREFETCH_DISTANCE = 6
const val SEARCH_DEBOUNCE_MS = 350L

/** List header / detail byline. Without an author -> neutral anonymous label; an official pick
 *  is attributed to the official label plus the origin's author when one is present. */
fun listingAuthor(author: String?, official: Boolean, origin: ListingOrigin?): String = when {
    // The official check comes first, so an official pick never shows the submitted author.
    official -> listOfNotNull(
        S.get(S.official),
        origin?.author?.takeIf { it.isNotBlank() }
            ?.let { S.get(S.originBy).replace("%s", it) },
    ).joinToString(" · ")
    !author.isNullOrBlank() -> author
    else -> S.get(S.anonymous)
}

/** Seconds to serve the current bytes before treating them stale: from Cache-Control "max-age",
 *  0 for no-store/no-cache, or the fallback when the header is missing. */
internal fun maxAgeOf(cacheControl: String?, fallback: Long = 86400L): Long {
    val cc = cacheControl ?: return fallback
    // Checked before max-age, so "max-age=60, no-cache" still yields 0.
    if (cc.contains("no-store") || cc.contains("no-cache")) return 0L
    // A header without max-age, or with digits too large for a Long, falls back.
    return Regex("max-age=(\\d+)").find(cc)?.groupValues?.get(1)?.toLongOrNull() ?: fallback
}

/** Trim + cap a free-text input to NAME_MAX *code points*. */
internal fun cleanQuery(text: String): String = takeCodePoints(text.trim(), NAME_MAX)

/** Count of Unicode code points (astral chars count once). */
internal fun codePointCount(s: String): Int {
    var i = 0; var n = 0
    while (i < s.length) {
        // A lone surrogate without its partner counts as one code point.
        i += if (s[i].isHighSurrogate() && i + 1 < s.length && s[i + 1].isLowSurrogate()) 2 else 1
        n++
    }
    return n
}

/** Substring covering at most [max] code points (never splits a surrogate pair). */
internal fun takeCodePoints(s: String, max: Int): String {
    var i = 0; var n = 0
    // A max of 0 or less yields the empty string.
    while (i < s.length && n < max) {
        i += if (s[i].isHighSurrogate() && i + 1 < s.length && s[i + 1].isLowSurrogate()) 2 else 1
        n++
    }
    return s.substring(0, i)
}

/** Single-line name: strip control chars, collapse whitespace, trim, cap to display max. Unicode-safe. */
internal fun cleanName(s: String): String =
    takeCodePoints(s.filter { !it.isISOControl() }.replace(Regex("\\s+"), " ").trim(), NAME_MAX).trim()

/** Default name for a new pick (n = next index over existing names), bumped to skip any name
 *  already taken. */
fun defaultPictureName(existing: Collection<String>, animated: Boolean): String {
    val base = S.get(
        if (animated) S.defaultAnimName else S.defaultPicName,
    )
    val taken = existing.toHashSet()
    // Starts after the current count and skips taken names. With two existing names where the
    // third is taken, the result uses 4.
    var n = existing.size + 1
    while (base.replace("%d", "$n") in taken) n++
    return base.replace("%d", "$n")
}

/** `retryAfter` (seconds), parsed leniently from either `"retryAfter":N` or the formatted
 *  `"retryAfter": N` in the error detail. */
internal fun retryAfterOf(e: ApiError): Long? =
    Regex("\"retryAfter\"\\s*:\\s*(\\d+)").find(e.detail)?.groupValues?.get(1)?.toLongOrNull()
/** `limit` from a `daily_limit` body (lenient JSON match). */
internal fun dailyLimitOf(e: ApiError): Int =
    Regex("\"limit\"\\s*:\\s*(\\d+)").find(e.detail)?.groupValues?.get(1)?.toIntOrNull()
        ?: PublishQuota().limit

/** Human wait string for a `daily_limit` retryAfter (seconds): hours when >= 1h, else minutes (at least 1). */
internal fun waitText(seconds: Long): String {
    // Rounds up to whole minutes, then whole hours: 3601 s gives 61 min, shown as 2 hours. Zero
    // seconds gives 0 min, shown as 1 minute.
    val min = (seconds + 59) / 60
    return when {
        min >= 60 -> S.get(S.hoursN).replace("%d", "${(min + 59) / 60}")
        else -> S.get(S.minutesN).replace("%d", "${maxOf(min, 1L)}")
    }
}

/** Map a market-write error to a friendly string.
 *  Unknown or offline errors delegate to [generic] so the caller keeps its strings + offline wording.
 *  Uses `ApiError.code`; extra fields are parsed leniently. */
internal fun marketErrorText(e: Throwable, generic: (Throwable) -> String): String {
    // Non-API failures, such as network errors, keep the caller's own wording.
    if (e !is ApiError) return generic(e)
    return when (e.code) {
        "library_full" -> S.get(S.errLibraryFullMarket)
        "not_active" -> S.get(S.errNotActive)
        "bad_reason" -> S.get(S.errBadReason)
        "bad_category" -> S.get(S.errBadCategory)
        "no_listing" -> S.get(S.errNoListing)
        "daily_limit" -> {
            val wait = retryAfterOf(e)
            val base = if (wait != null)
                S.get(S.errDailyLimitIn)
                    .replace("%s", waitText(wait))
            else S.get(S.errDailyLimit)
            // Both the timed and untimed texts get the limit. It falls back to the default quota
            // when the body lacks one.
            base.replace("%n", "${dailyLimitOf(e)}")
        }
        "not_your_picture" -> S.get(S.errNotYours)
        "publish_suspended" -> S.get(S.errSuspended)
        "no_image" -> S.get(S.errNoImage)
        "duplicate" -> S.get(S.errDuplicate)
        "already_listed" -> S.get(S.errAlreadyListed)
        "own_listing" -> S.get(S.errOwnListing)
        "bad_query" -> S.get(S.errBadQuery)
        "bad_title", "bad_name" -> S.get(S.errBadTitle)
        "bad_note" -> S.get(S.errBadNote)
        else -> generic(e)
    }
}
/** Human label for a listing status. */
internal fun statusLabel(status: String?): Str = when (status) {
    "live" -> S.statusLive
    "pending" -> S.statusPending
    "withdrawn" -> S.statusWithdrawn
    "takendown" -> S.statusTakenDown
    "rejected" -> S.statusRejected
    else -> S.statusPending
}

/** Localized label for a report reason id. */
internal fun reasonLabel(id: String): Str = when (id) {
    "spam" -> S.reportSpam
    "inappropriate" -> S.reportInappropriate
    "copyright" -> S.reportCopyright
    else -> S.reportOther
}
