package cn.britevia.frostflare

/** Pushes the device timezone first, then sets the device time to [ms]
 *  converted to epoch seconds. Returns the setTime result. */
internal class AppStateSetTime(private val ms: Long) : suspend (FrostflareApi, String) -> CmdAccepted {
    override suspend fun invoke(api: FrostflareApi, uid: String): CmdAccepted {
        // This call's result is ignored; only setTime's result is returned.
        api.setDeviceTimezone(uid)
        // Truncating division drops the remainder: 5_999 ms becomes 5 s.
        return api.setTime(uid, ms / 1000L)
    }
}
