/*
 * One scanned access point: SSID, signal strength in dBm, lock flag.
 */
package cn.britevia.frostflare

data class WifiAp(val ssid: String, val rssi: Int, val lock: Boolean)
