/*
 * Captures device data and the lo/hi range so a composable lambda can later render DeviceBody with
 * exactly these values.
 */
package cn.britevia.frostflare

import androidx.compose.runtime.Composable

internal class DeviceBodyContent(
    private val state: AppState,
    private val device: Device,
    private val deviceState: DeviceState,
    private val lo: Double,
    private val hi: Double,
    private val controllable: Boolean,
    private val enabled: Boolean,
    private val initialOpen: String?,
) : @Composable () -> Unit {
    /**
     * Fields are forwarded in constructor order, so their order must match DeviceBody's
     * parameters.
     */
    @Composable
    override fun invoke() = DeviceBody(
        state, device, deviceState, lo, hi, controllable, enabled, initialOpen,
    )
}
