package cn.britevia.frostflare

/** 手机视角的一次扫描观测（频率为整数 MHz）。 */
data class PhoneAp(val ssid: String, val mhz: Int, val dbm: Int, val secured: Boolean)
