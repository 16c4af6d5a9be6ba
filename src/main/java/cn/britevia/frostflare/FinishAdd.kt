package cn.britevia.frostflare

/**
 * Finishes adding a device: renames it when the typed name is non-blank and
 * differs from [before], refetches the list, resets the add flow, and routes
 * to the new device — or back to the list when it is absent.
 */
internal class FinishAdd(
    private val name: String,
    private val before: String,
    private val state: AppState,
    private val sn: String,
) {
    suspend fun run() {
        val typed = name.trim()
        if (typed.isNotEmpty() && typed != before) {
            // A failed rename is ignored; the device is still added under its old name.
            runCatching { state.api().rename(sn, typed) }
        }
        // If the refetch fails, the old list stays, so a new device may be missing and the user
        // lands on the list.
        runCatching { state.fetchDevices() }
        state.addFlow.reset()
        if (state.devices.any { it.sn == sn }) {
            state.selected = sn
            state.route = Route.DEVICE
        } else {
            state.route = Route.DEVICES
        }
    }
}
