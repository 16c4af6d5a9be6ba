/*
 * Returns a suspend lambda passing its string and the captured settings to setDisplay.
 */
package cn.britevia.frostflare

internal fun setDisplayAction(settings: DisplaySettings): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s -> api.setDisplay(s, settings) }
