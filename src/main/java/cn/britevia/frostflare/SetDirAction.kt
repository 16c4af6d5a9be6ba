/*
 * Captures mode and forwards it, with the string given to the lambda, to setDir.
 */
package cn.britevia.frostflare

internal fun setDirAction(mode: DirMode): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s -> api.setDir(s, mode) }
