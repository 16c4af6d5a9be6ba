/*
 * Captures on and pct and forwards both unchanged to setCupComp on each call.
 */
package cn.britevia.frostflare

internal fun setCupCompAction(on: Boolean, pct: Int): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s -> api.setCupComp(s, on, pct) }
