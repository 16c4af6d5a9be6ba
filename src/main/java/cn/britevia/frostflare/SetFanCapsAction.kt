/*
 * Returns a suspend lambda passing its string and the captured caps to setFanCaps.
 */
package cn.britevia.frostflare

internal fun setFanCapsAction(caps: FanCaps): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s -> api.setFanCaps(s, caps) }
