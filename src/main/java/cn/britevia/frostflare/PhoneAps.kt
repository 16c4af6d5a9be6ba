package cn.britevia.frostflare

/** 手机观测 → 解析层值：只留 2.4GHz 且 SSID 非空的热点；同名取最强信号，
 * 任一条加密即视为加密；按信号强度降序。 */
fun phoneAps(rows: List<PhoneAp>): List<WifiAp> = rows
    .filter { it.mhz in 2400..2500 && it.ssid.isNotBlank() }
    .groupBy { it.ssid }.map { (s, g) -> WifiAp(s, g.maxBy { it.dbm }.dbm, g.any { it.secured }) }
    .sortedByDescending { it.rssi }
