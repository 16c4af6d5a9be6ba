package cn.britevia.frostflare

/** Pushes the device timezone, then syncs the clock, both to the same uid. */
internal class AppStateSyncClock : suspend (FrostflareApi, String) -> CmdAccepted {
    override suspend fun invoke(api: FrostflareApi, uid: String): CmdAccepted {
        // The timezone push result is ignored; only syncClock's result is returned.
        api.setDeviceTimezone(uid)
        return api.syncClock(uid)
    }
}
