/*
 * Forwards an auto-off time in minutes for one id straight to the API, with no bounds check here.
 */
package cn.britevia.frostflare

internal suspend fun setAutoOff(api: FrostflareApi, id: String, minutes: Int): CmdAccepted =
    api.setAutoOff(id, minutes)
