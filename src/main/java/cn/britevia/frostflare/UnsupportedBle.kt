/*
 * Acts as a BleCentral that reports no support and no hardware, returns an empty scan, and throws
 * UnsupportedOperationException carrying why from info, provision, bind and wifiLink; permission
 * requests yield false and both settings openers do nothing.
 */
package cn.britevia.frostflare

/**
 * BLE central for platforms without an implementation. All device calls fail
 * with [why] instead of returning canned success.
 */
class UnsupportedBle(private val why: String, override val unavailable: Str) : BleCentral {
    override val supported = false
    override val radioOn = true // don't gate-block
    override val permissionGranted = true // don't gate-block
    override val hardwarePresent = false
    override val needsSystemSettings = false

    /**
     * Typed Nothing, so an override can declare Nothing or a real type such as WifiLink and still
     * compile.
     */
    private fun no(): Nothing = throw UnsupportedOperationException(why)

    /**
     * Scanning returns empty instead of throwing, so callers just see no devices.
     */
    override suspend fun scan(timeoutMs: Long): List<BleDevice> = emptyList()

    override suspend fun info(device: BleDevice, pop: String): Nothing = no()

    override suspend fun provision(
        device: BleDevice,
        pop: String,
        ssid: String,
        password: String,
    ): Nothing = no()

    override suspend fun bind(
        device: BleDevice,
        pop: String,
        token: String,
        owner: String,
    ): Nothing = no()

    override suspend fun wifiLink(device: BleDevice, pop: String): WifiLink = no()

    override suspend fun requestPermissions(): Boolean = false
    override fun openBluetoothSettings() {}
    override fun openAppSettings() {}
}
