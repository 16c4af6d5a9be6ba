/*
 * Models each stage of an update as one state: idle, checking, a found release, download progress,
 * a ready file path, or a failure message.
 */
package cn.britevia.frostflare

sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data class Available(val release: Release) : UpdateState
    data class Downloading(val release: Release, val fraction: Float) : UpdateState
    data class Ready(val release: Release, val path: String) : UpdateState
    data class Failed(val message: String) : UpdateState
}
