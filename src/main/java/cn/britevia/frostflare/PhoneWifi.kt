package cn.britevia.frostflare

/**
 * 手机直接扫 Wi-Fi 的出口。
 */
interface PhoneWifi {
    /** 扫描 2.4GHz 热点。 */
    suspend fun scan24(): PhoneScan
}
