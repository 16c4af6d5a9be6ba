package cn.britevia.frostflare

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.delay

/**
 * Android glue around the prov core: a real LE scan, the Bluetooth and
 * permission gates, and the Wi-Fi hand-off over a provisioning session.
 */
class AndroidBle(private val context: Context) : BleCentral {

    /**
     * True once a request came back denied without showing a dialog.
     * From then on only the system settings page works.
     */
    private var permanentlyDenied = false

    private val adapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    private val requiredPermissions: List<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT,
            )
        } else {
            // Before Android 12, LE scan results require location permission.
            listOf(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }

    /** Ungranted subset of [requiredPermissions], in declaration order. */
    fun missingPermissions(): List<String> = requiredPermissions
        .filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }

    private val hasPermissions: Boolean
        get() = missingPermissions().isEmpty()

    /**
     * Asks for the missing permissions through [PermissionBridge].
     * [PermissionBridge.lastRequestShowedUi] tells a denial without any
     * dialog apart from the user actually tapping Deny.
     */
    override suspend fun requestPermissions(): Boolean {
        val missing = missingPermissions()
        if (missing.isEmpty()) return true
        val granted = PermissionBridge.request(missing.toTypedArray())
        // Denied without rendering a dialog: only a system-settings trip
        // can help now, so surface that path instead of silently no-oping.
        if (!granted && !PermissionBridge.lastRequestShowedUi) {
            permanentlyDenied = true
        }
        return granted
    }

    /** True once denial went permanent, so the OS dialog can never appear. */
    override val needsSystemSettings: Boolean
        get() = permanentlyDenied && missingPermissions().isNotEmpty()

    override val supported: Boolean
        get() = adapter?.isEnabled == true && hasPermissions

    override val permissionGranted: Boolean get() = hasPermissions

    override val radioOn: Boolean get() = adapter?.isEnabled == true

    override val hardwarePresent: Boolean get() = adapter != null

    override val unavailable: Str?
        get() = if (adapter == null) {
            S.bleNoHardware
        } else if (adapter?.isEnabled != true) {
            S.bleTurnedOff
        } else if (!hasPermissions && needsSystemSettings) {
            S.blePermissionDenied
        } else if (!hasPermissions) {
            S.blePermission
        } else {
            null
        }

    // Start MIUI's own permission editor first, falling back to the
    // app-info page (which still has the permission list, if less direct).
    override fun openAppSettings() {
        val miui = Intent("miui.intent.action.APP_PERM_EDITOR")
            .putExtra("extra_pkgname", context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // startActivity throws when no activity resolves the action, for example off MIUI. That
        // failure selects the fallback.
        val opened = runCatching { context.startActivity(miui) }.isSuccess
        if (opened) return

        val appInfo = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(appInfo) }
    }

    override fun openBluetoothSettings() {
        runCatching {
            context.startActivity(
                Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    @SuppressLint("MissingPermission") // gated by requiredPermissions above
    override suspend fun scan(timeoutMs: Long): List<BleDevice> {
        val scanner = adapter?.bluetoothLeScanner ?: return emptyList()
        // Keyed by address, so repeated adverts from one device collapse to the latest result.
        // Insertion order breaks RSSI ties, because the sort below is stable.
        val found = LinkedHashMap<String, BleDevice>() // address -> latest result
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Coasters advertise FF-<suffix>; match by the local name
                // (the scan record carries it even when the cached device
                // name does not).
                val name = result.scanRecord?.deviceName ?: result.device?.name ?: return
                if (!name.startsWith("FF-")) return
                val address = result.device.address
                found[address] = BleDevice(name, address, result.rssi)
            }
        }
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        // No scan filters are set, so every advertiser is delivered and only the name check in the
        // callback narrows the results.
        scanner.startScan(emptyList(), settings, callback)
        try {
            delay(timeoutMs)
        } finally {
            // Also stop on cancellation, so an abandoned scan does not keep running.
            scanner.stopScan(callback)
        }
        // Strongest signal first, e.g. -48 dBm before -71 dBm.
        return found.values.sortedByDescending { it.rssi }
    }

    override suspend fun info(device: BleDevice, pop: String): BleInfo = withSession(device, pop) { s ->
        val r = s.info()
        // A missing sn or fw becomes an empty string. bound is true only for the exact string
        // "true".
        BleInfo(jsonString(r, "sn") ?: "", jsonString(r, "bound") == "true", jsonString(r, "fw") ?: "")
    }

    override suspend fun provision(device: BleDevice, pop: String, ssid: String, password: String): Boolean =
        withSession(device, pop) { s ->
            s.sendCredentials(ssid, password)
            // The sleep is passed in as a suspending delay, so cancelling this coroutine also ends
            // the wait for the Wi-Fi connection.
            s.awaitConnected(1500L, 20) { delay(it) }.state == Prov.StaState.CONNECTED
        }

    override suspend fun bind(device: BleDevice, pop: String, token: String, owner: String): Boolean =
        withSession(device, pop) { s ->
            val sn = jsonString(s.info(), "sn") ?: throw ProvError("device did not report its serial")
            // Succeeds only when the reply's ok field is exactly "true".
            jsonString(s.bind(sn, token, owner), "ok") == "true"
        }

    override suspend fun wifiLink(device: BleDevice, pop: String): WifiLink {
        // Same address (no scan race). Tolerate transient GATT failures on
        // connect: retry up to three times with a growing pause.
        var link = GattConnection(context, device.address)
        var attempt = 0
        while (true) {
            try {
                link.connect()
                break
            } catch (e: ProvError) {
                link.close()
                attempt++
                // A non-coaster will stay one no matter how often we retry.
                if (attempt >= CONNECT_ATTEMPTS || e.message == "ble_not_a_coaster") throw e
                // Pauses grow linearly: 400 ms after the first failure, 800 ms after the second.
                // The third failure is rethrown, so there are at most three connect attempts.
                delay(400L * attempt)
                // The failed connection was already closed above, so each retry uses a fresh one.
                link = GattConnection(context, device.address)
            }
        }
        try {
            val session = ProvSession(link)
            session.establish(pop.takeUnless { it.isBlank() })
            return object : WifiLink {
                override suspend fun request(json: String): String = session.wifi(json)
                override fun close() = link.close()
            }
        } catch (e: Throwable) {
            link.close()
            throw e
        }
    }

    private suspend fun <T> withSession(
        device: BleDevice,
        pop: String,
        block: suspend (ProvSession) -> T,
    ): T {
        val connection = GattConnection(context, device.address)
        try {
            connection.connect()
            val session = ProvSession(connection)
            // A blank pop is passed as null.
            session.establish(pop.takeUnless { it.isBlank() })
            return block(session)
        } finally {
            // Runs on success, failure and cancellation, so the session passed to block must not
            // be used after block returns.
            connection.close()
        }
    }
}
