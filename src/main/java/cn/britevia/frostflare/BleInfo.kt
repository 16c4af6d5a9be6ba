package cn.britevia.frostflare

/** ble.info 解出的设备信息。 */
class BleInfo(val sn: String, val bound: Boolean, val firmware: String = "")
