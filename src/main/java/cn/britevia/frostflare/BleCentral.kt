package cn.britevia.frostflare

/** 设备配网/认领所需的蓝牙能力，按平台各自实现。 */
interface BleCentral {
    /** 当前平台能否做蓝牙配网。 */
    val supported: Boolean

    /** 不可用时的原因文案；可用时为 null。 */
    val unavailable: Str?

    /** 是否需要先到系统设置中处理。 */
    val needsSystemSettings: Boolean

    /** 有蓝牙硬件，但缺少权限或蓝牙未开时，可以引导去系统设置。 */
    val canOpenSettings: Boolean get() = hardwarePresent && (!permissionGranted || !radioOn)

    /** 所需权限是否已授予。 */
    val permissionGranted: Boolean

    /** 蓝牙是否已开启。 */
    val radioOn: Boolean

    /** Bluetooth hardware exists on this platform/device. */
    val hardwarePresent: Boolean

    /** 申请蓝牙权限；返回是否已授予可用。 */
    suspend fun requestPermissions(): Boolean

    /** 打开系统蓝牙设置。 */
    fun openBluetoothSettings()

    /** 打开系统应用设置。 */
    fun openAppSettings()

    /** 打开平台最相关的系统设置页：蓝牙未开先开蓝牙，否则打开应用权限。 */
    fun openSystemSettings() = if (!radioOn) openBluetoothSettings() else openAppSettings()

    /** 扫描附近的配网设备；超时返回已发现的列表。 */
    suspend fun scan(timeoutMs: Long = 8000): List<BleDevice>

    /** 建立到设备的 Wi-Fi 配网链接。 */
    @Throws(ProvError::class)
    suspend fun wifiLink(device: BleDevice, pop: String): WifiLink

    /** 下发 Wi-Fi 凭据；返回是否成功。 */
    suspend fun provision(device: BleDevice, pop: String, ssid: String, password: String): Boolean

    /** 发送 ble.bind 认领凭据，owner 缺省为空；返回是否成功。 */
    suspend fun bind(device: BleDevice, pop: String, token: String, owner: String = ""): Boolean

    /** 读取 ble.info（SN、已认领状态、固件版本）。 */
    suspend fun info(device: BleDevice, pop: String): BleInfo
}
