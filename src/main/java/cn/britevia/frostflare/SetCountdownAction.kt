/*
 * Returns a suspend lambda passing its string and the captured countdown to setCountdown.
 */
package cn.britevia.frostflare

internal fun setCountdownAction(countdown: Countdown): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s -> api.setCountdown(s, countdown) }
