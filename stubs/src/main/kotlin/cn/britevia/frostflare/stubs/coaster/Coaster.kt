// Stands in for a Frostflare coaster in Bluetooth range: it advertises FF-<last 4 of its serial>,
// takes GATT connections through Robolectric's Bluetooth shadows and answers prov-session,
// prov-config, ff-info, ff-bind and ff-wifi as the coaster's firmware does.
package cn.britevia.frostflare.stubs.coaster

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner

class Coaster(
    val sn: String,
    val fw: String = "1.0.0",
    val address: String = "F0:0D:%02X:%02X:%02X:%02X".format(
        *sn.hashCode().let { h -> Array(4) { (h ushr (24 - 8 * it)) and 0xff } }),
) {
    val name = "FF-" + sn.takeLast(4)
    var bound = false
    var token = ""
    var owner = ""
    /** Told when a phone binds this coaster; the test wires it to the server stand-in. */
    var onBound: (sn: String, token: String) -> Unit = { _, _ -> }
    /** Networks in range of the coaster: SSID to passphrase. */
    val air = LinkedHashMap<String, String>()
    /** Saved networks, oldest first: SSID to passphrase. */
    val saved = LinkedHashMap<String, String>()
    var max = 5
    var current = ""
    var state = "disconnected"
    /** How many status polls after apply still answer "connecting". */
    var connectingPolls = 1

    /** Puts the coaster on air in this Robolectric sandbox: scans find it, connectGatt reaches it. */
    fun install(context: Context) {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val device = adapter.getRemoteDevice(address)
        val shadow = Shadow.extract<ShadowBluetoothDevice>(device)
        shadow.setName(name)
        shadow.setGattConnectionInterceptor { gatt -> accept(gatt) }
        val nameBytes = name.encodeToByteArray()
        val advert = byteArrayOf(2, 0x01, 0x06, (nameBytes.size + 1).toByte(), 0x09) + nameBytes
        Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
            .addScanResult(ScanResult(device, ScanRecord.parseFromBytes(advert), -50, System.nanoTime()))
    }

    /** A new connection: a fresh session and service tree, then connected at once. */
    private fun accept(gatt: BluetoothGatt) {
        val session = Sec1()
        val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        for ((i, endpoint) in listOf("prov-session", "prov-config", "ff-info", "ff-bind", "ff-wifi").withIndex()) {
            val c = Endpoint(UUID.fromString("0000ff5%d-0000-1000-8000-00805f9b34fb".format(i))) { request ->
                if (endpoint == "prov-session") session.handle(request)
                else session.stream?.let { s -> s.update(answer(endpoint, s.update(request) ?: ByteArray(0))) ?: ByteArray(0) }
                    ?: ByteArray(0)
            }
            c.addDescriptor(BluetoothGattDescriptor(USER_DESC, BluetoothGattDescriptor.PERMISSION_READ)
                .apply { value = endpoint.encodeToByteArray() })
            service.addCharacteristic(c)
        }
        Shadow.extract<ShadowBluetoothGatt>(gatt).addDiscoverableService(service)
        gatt.connect()
    }

    /** A characteristic whose written value is replaced by the answer, which the next read returns. */
    private class Endpoint(uuid: UUID, val handler: (ByteArray) -> ByteArray) : BluetoothGattCharacteristic(
        uuid,
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE,
    ) {
        @Deprecated("the shadowed writeCharacteristic stores the written bytes through it")
        override fun setValue(value: ByteArray?): Boolean = super.setValue(handler(value ?: ByteArray(0)))
    }

    private fun answer(endpoint: String, request: ByteArray): ByteArray = when (endpoint) {
        "prov-config" -> provConfig(request)
        else -> {
            val o = Json.parseToJsonElement(request.decodeToString()).jsonObject
            when (endpoint) {
                "ff-info" -> buildJsonObject { put("sn", sn); put("bound", bound); put("fw", fw) }
                "ff-bind" -> {
                    bound = true; token = text(o, "token"); owner = text(o, "owner")
                    onBound(sn, token)
                    buildJsonObject { put("ok", true) }
                }
                else -> wifi(o)
            }.toString().encodeToByteArray()
        }
    }

    private fun text(o: JsonObject, key: String) = o[key]?.jsonPrimitive?.content.orEmpty()

    private var pendingSsid = ""
    private var pendingPass = ""
    private var polls = 0
    /** The provisioning attempt's own state: "" before any apply, then connecting, connected or failed. */
    private var provState = ""

    /** WiFiConfigPayload: set_config, apply_config, get_status. */
    private fun provConfig(request: ByteArray): ByteArray {
        val m = Pb.read(request)
        val out = Pb.Writer()
        (m[12] as? ByteArray)?.let { set ->
            val f = Pb.read(set)
            pendingSsid = (f[1] as? ByteArray)?.decodeToString().orEmpty()
            pendingPass = (f[2] as? ByteArray)?.decodeToString().orEmpty()
            return out.varint(1, 3).message(13, Pb.Writer().varint(1, 0)).toByteArray()
        }
        if (m.containsKey(14)) {
            polls = 0; provState = "connecting"
            return out.varint(1, 5).message(15, Pb.Writer().varint(1, 0)).toByteArray()
        }
        val status = Pb.Writer().varint(1, 0)
        // The outcome of an apply is settled only after connectingPolls further status polls, and
        // only by comparing the pending passphrase with the one in air. A real coaster would
        // settle it by actually trying to join the network.
        if (provState == "connecting" && polls++ >= connectingPolls) {
            provState = if (air[pendingSsid] != pendingPass) "failed" else "connected"
            if (provState == "connected") { save(pendingSsid, pendingPass); current = pendingSsid; state = "connected" }
        }
        when (provState.ifEmpty { state }) {
            "connected" -> status.varint(2, 0).message(11, Pb.Writer().bytes(1, "192.168.4.2".encodeToByteArray()))
            "connecting" -> status.varint(2, 1)
            "failed" -> status.varint(2, 3).varint(10, if (air.containsKey(pendingSsid)) 0 else 1)
            else -> status.varint(2, 2)
        }
        return out.varint(1, 1).message(11, status).toByteArray()
    }

    /** Saves a network, evicting the oldest other one past [max]; returns the evicted SSID. */
    private fun save(ssid: String, pass: String): String? {
        saved.remove(ssid)
        val evicted = if (saved.size >= max) saved.keys.firstOrNull { it != current }?.also { saved.remove(it) } else null
        saved[ssid] = pass
        return evicted
    }

    private fun join(ssid: String) {
        if (air[ssid] == saved[ssid]) { current = ssid; state = "connected" }
    }

    /** ff-wifi: list, add, remove, connect, done. */
    private fun wifi(o: JsonObject): JsonObject {
        val ssid = text(o, "ssid")
        val bad = buildJsonObject { put("ok", false); put("error", "bad_ssid") }
        return when (text(o, "op")) {
            "list" -> buildJsonObject {
                put("ok", true); put("state", state); put("current", current)
                put("rssi", if (state == "connected") -50 else 0); put("max", max)
                putJsonArray("nets") { saved.keys.forEach { s -> addJsonObject { put("ssid", s); put("used", s == current) } } }
            }
            "add" -> {
                if (ssid.isEmpty() || ssid.encodeToByteArray().size > 32) return bad
                val evicted = save(ssid, text(o, "pass"))
                join(ssid)
                buildJsonObject { put("ok", true); evicted?.let { put("evicted", it) } }
            }
            "remove" -> {
                saved.remove(ssid)
                if (ssid == current) { current = ""; state = "disconnected" }
                buildJsonObject { put("ok", true) }
            }
            "connect" -> {
                if (ssid !in saved) return bad
                join(ssid)
                buildJsonObject { put("ok", true) }
            }
            "done" -> buildJsonObject { put("ok", true) }
            else -> buildJsonObject { put("ok", false); put("error", "bad_op") }
        }
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb")
        val USER_DESC: UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb")
    }
}
