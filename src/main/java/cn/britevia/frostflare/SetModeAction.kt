/*
 * Captures mode and forwards it, with the string given to the lambda, to setMode.
 */
package cn.britevia.frostflare

internal fun setModeAction(mode: PowerMode): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s -> api.setMode(s, mode) }
