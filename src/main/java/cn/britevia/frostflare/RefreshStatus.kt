/*
 * Sealed refresh states, so a when over them can be exhaustive; Done and Failed carry atMs.
 */
package cn.britevia.frostflare

sealed interface RefreshStatus {
    data object Idle : RefreshStatus
    data object Running : RefreshStatus
    data class Done(val atMs: Long) : RefreshStatus
    data class Failed(val reason: String, val atMs: Long) : RefreshStatus
}
