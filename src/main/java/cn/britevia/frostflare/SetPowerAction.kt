/*
 * Returns a suspend lambda calling setPower with its string and the captured flag.
 */
package cn.britevia.frostflare

internal fun setPowerAction(on: Boolean): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s -> api.setPower(s, on) }
