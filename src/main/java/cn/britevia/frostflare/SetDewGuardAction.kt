/*
 * Returns a suspend lambda calling setDewGuard with its string and the captured flag.
 */
package cn.britevia.frostflare

internal fun setDewGuardAction(on: Boolean): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s -> api.setDewGuard(s, on) }
