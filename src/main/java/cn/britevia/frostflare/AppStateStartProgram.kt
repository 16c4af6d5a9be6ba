/*
 * Passes a program value, including "none", straight to startProgram for the given device.
 */
package cn.britevia.frostflare

internal class AppStateStartProgram(private val value: String) : suspend (FrostflareApi, String) -> CmdAccepted {
    override suspend fun invoke(api: FrostflareApi, uid: String) = api.startProgram(uid, value)
}
