/*
 * Scan result: either a list of access points, or one of three outcomes that carry no data.
 */
package cn.britevia.frostflare

/** 手机扫描的结果。 */
sealed interface PhoneScan {
    data class Ok(val aps: List<WifiAp>) : PhoneScan
    data object NoPermission : PhoneScan
    data object LocationOff : PhoneScan
    data object Unsupported : PhoneScan
}
