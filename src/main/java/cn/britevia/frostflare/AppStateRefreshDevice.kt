package cn.britevia.frostflare

internal suspend fun refreshDevice(state: AppState, sn: String?) {
    // Refresh the device list, then the clocks; a clock read failure is ignored.
    state.fetchDevices()
    // When sn is null, only the device list is refreshed.
    val sn = sn ?: return
    runCatching { state.readClocks(sn) }
}
