package cn.britevia.frostflare

/** Search places for the trimmed query, holding the "geo" busy flag for the duration of the call. */
internal suspend fun searchPlaces(state: AppState, q: String) {
    val query = q.trim()
    // A blank query leaves the busy flag, error and results untouched.
    if (query.isEmpty()) return
    state.busy = "geo"
    state.error = null
    state.placesQuery = query
    try {
        state.places = state.api().searchPlaces(query)
    } catch (t: Throwable) {
        // Clearing the results keeps old places from showing beside the error.
        state.places = null
        state.fail(t)
    } finally {
        state.busy = null
    }
}
