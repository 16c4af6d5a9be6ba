package cn.britevia.frostflare

/**
 * One frame of the device's WiFi state, as parsed from a protocol response.
 */
data class WifiState(
    val state: String = "",   // "" when not reported
    val current: String = "",
    val rssi: Int = 0,
    val max: Int = 5,
    val nets: List<WifiNet> = emptyList(),
)
