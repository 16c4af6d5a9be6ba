package cn.britevia.frostflare

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * Launches one thumbnail fetch per id in [want]; [gate] bounds how many
 * requests are in flight at once.
 */
internal class LoadMissingThumbs(
    private val want: List<String>,
    private val gate: Semaphore,
    private val state: AppState,
) {
    suspend fun run(scope: CoroutineScope) {
        for (id in want) {
            // Launches return at once, so run does not wait for any fetch; duplicate ids fetch
            // twice.
            scope.launch { LoadMissingThumb(gate, state, id).run() }
        }
    }
}
