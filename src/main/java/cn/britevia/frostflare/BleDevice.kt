package cn.britevia.frostflare

/** A discovered BLE peripheral. */
class BleDevice(val name: String, val address: String, val rssi: Int = 0)
