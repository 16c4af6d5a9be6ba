package cn.britevia.frostflare

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

/**
 * Drives the updater download. [previous] is the running download's job; it
 * is cancelled and joined before the new download starts. Progress updates
 * the Downloading state. Failures map to an error message by their code;
 * cancellation rethrows.
 */
internal class DownloadUpdate(
    private val previous: Job?,
    private val state: AppState,
    private val rel: Release,
) {
    suspend fun run() {
        // Joining, not just cancelling, ensures the old download's progress callback can no longer
        // overwrite the new Downloading state.
        previous?.cancelAndJoin()
        state.update = UpdateState.Downloading(rel, 0f)
        try {
            val result = state.updater.download(state.token.orEmpty(), rel) { progress ->
                state.update = UpdateState.Downloading(rel, progress)
            }
            state.update = UpdateState.Ready(rel, result)
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            state.update = UpdateState.Failed(failureMessage(t))
        }
    }

    /**
     * Any non-ApiError, such as an I/O exception, reads as interrupted.
     */
    private fun failureMessage(t: Throwable) = when ((t as? ApiError)?.code) {
        "update_unverifiable", "checksum_mismatch" ->
            S[S.updateCorrupt]
        "download_incomplete" -> S[S.updateInterrupted]
        else -> if (t is ApiError) state.message(t)
            else S[S.updateInterrupted]
    }
}
