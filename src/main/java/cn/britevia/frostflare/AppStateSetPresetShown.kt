package cn.britevia.frostflare

/** Persists the preset hide mask for the device [uid]. */
internal class AppStateSetPresetShown(private val mask: Int) : suspend (FrostflareApi, String) -> CmdAccepted {
    /**
     * The mask is passed through as given; nothing here checks its range.
     */
    override suspend fun invoke(api: FrostflareApi, uid: String) = api.setPresetsHidden(uid, mask)
}
