/*
 * Forwards a brightness percentage for one id to the API unchanged; nothing here clamps it to
 * 0–100.
 */
package cn.britevia.frostflare

internal suspend fun setBrightness(api: FrostflareApi, id: String, pct: Int): CmdAccepted =
    api.setBrightness(id, pct)
