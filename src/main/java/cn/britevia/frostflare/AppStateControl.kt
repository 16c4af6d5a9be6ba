package cn.britevia.frostflare

/**
 * Shared tail of a device command: runs [block] and handles the [CmdAccepted]
 * answer (offline, applied, refused or not yet confirmed).
 */
internal suspend fun AppState.controlBody(
    block: suspend (FrostflareApi, String) -> CmdAccepted,
    sn: String,
    mine: PendingCmd,
    done: Str?,
) {
    try {
        val accepted = block(api(), sn)
        if (!accepted.online) {
            release(mine)
            notice = S.get(S.deviceOffline)
            // A failed refresh is ignored so the offline notice stays.
            runCatching { fetchDevices() }
            return
        }
        when (accepted.applied) {
            true -> { // applied: take over the reported state
                adopt(sn, accepted.state)
                release(mine)
                notice = done?.let { S.get(it) }
            }
            false -> { // online but refused
                adopt(sn, accepted.state)
                release(mine)
                error = S.get(refusal(accepted.err))
            }
            // no answer yet: mark as sent and poll for confirmation
            null -> {
                // The command is not released here: it stays pending, marked unconfirmed, while
                // confirmFast polls.
                val sent = mine.copy(unconfirmed = true)
                pending = sent
                notice = S.get(S.sentUnconfirmed)
                confirmFast(sn, sent)
            }
        }
    } catch (e: Throwable) {
        // Release before fail so the pending command is cleared before the error shows.
        release(mine)
        fail(e)
    } finally {
        // Runs on every exit, including the offline return and failures, so busy is always
        // cleared.
        busy = null
    }
}
