package cn.britevia.frostflare

/**
 * Version check: asks the backend for the latest release and, if it is newer,
 * reports it as ready (already downloaded) or available.
 */
internal suspend fun AppState.checkUpdateBody(explicit: Boolean) {
    // Background checks skip the Checking state, so only a requested check shows progress.
    if (explicit) update = UpdateState.Checking
    val r = try {
        api().appUpdate(updater.platform)
    } catch (e: Throwable) {
        // Only surface the failure when the check was asked for.
        update = if (explicit) UpdateState.Failed(message(e)) else UpdateState.Idle
        return
    }
    if (isNewer(r, updater.currentVersionCode())) {
        // A package already in the cache goes straight to Ready.
        val cached = runCatching { updater.cachedPath(r!!) }.getOrNull()
        update = if (cached != null) UpdateState.Ready(r!!, cached) else UpdateState.Available(r!!)
    } else {
        // Being current is reported through Failed only when the user asked.
        update = if (explicit) UpdateState.Failed(S.get(S.updateCurrent)) else UpdateState.Idle
    }
}
