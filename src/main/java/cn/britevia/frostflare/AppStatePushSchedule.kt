/*
 * Sends the next schedule to the alarm setting for one id and returns the acceptance result as is.
 */
package cn.britevia.frostflare

internal suspend fun pushSchedule(
    api: FrostflareApi, id: String, next: Schedule,
): CmdAccepted = api.setAlarms(id, next)
