package cn.britevia.frostflare

/** 热点 SSID 及其使用标记。 */
data class WifiNet(val ssid: String, val used: Boolean)
