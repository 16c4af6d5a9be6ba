/*
 * Reloads the library through the shared app state, calling fetchLibrary with its flag set to
 * false.
 */
package cn.britevia.frostflare

internal suspend fun refreshLibrary(state: AppState) {
    state.fetchLibrary(false)
}
