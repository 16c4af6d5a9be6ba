/*
 * Forwards a target temperature to the API's setTarget call for one device.
 */
package cn.britevia.frostflare

internal class AppStateSetTarget(private val c: Double) : suspend (FrostflareApi, String) -> CmdAccepted {
    override suspend fun invoke(api: FrostflareApi, uid: String) = api.setTarget(uid, c)
}
