/*
 * Closed set of dialog states: Install and Delete carry a ProgramView, while Template carries
 * none.
 */
package cn.britevia.frostflare

internal sealed interface ProgDialog {
    data class Install(val p: ProgramView) : ProgDialog
    data class Delete(val p: ProgramView) : ProgDialog
    data object Template : ProgDialog
}
