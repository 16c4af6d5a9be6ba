package cn.britevia.frostflare

/** 一条等待设备状态确认的写操作。 */
data class PendingCmd(
    val sn: String,
    val control: String,
    val want: Any?,
    val matches: ((DeviceState) -> Boolean)?,
    val unconfirmed: Boolean = false,
)
