/*
 * Returns a suspend lambda calling setClockSound with its string and the captured flag, returning
 * the API's result as is.
 */
package cn.britevia.frostflare

internal fun setClockSoundAction(on: Boolean): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s -> api.setClockSound(s, on) }
