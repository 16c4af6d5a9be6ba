/*
 * Opens a BLE GATT link to one device and exposes its characteristics as named request/response
 * endpoints. connect waits while the callback chains an MTU request, service discovery and
 * descriptor reads taken one at a time. Each readable description string becomes a key in the
 * endpoint map, and the link succeeds only if the session endpoint is among them. request writes
 * bytes to a named characteristic, and the write callback then reads the same characteristic,
 * whose value completes the pending deferred. The suspend functions and the callback share state
 * through the pending and connected deferreds.
 */
package cn.britevia.frostflare

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

/**
 * Request/response exchange over GATT: endpoints are discovered by reading each
 * characteristic's user description descriptor ([CHAR_USER_DESC]); a request writes to the
 * endpoint's characteristic and reads the response back from it. Requests are serialized,
 * with 20 s connect / 10 s request timeouts.
 */
internal class GattConnection(
  private val context: Context,
  private val address: String,
) : ProvTransport {

  /**
   * Held for a whole write-then-read exchange, so the single pending slot never has to match more
   * than one response.
   */
  private val lock = Mutex()
  private var gatt: BluetoothGatt? = null
  private val endpoints = HashMap<String, BluetoothGattCharacteristic>()
  /**
   * Set by request and cleared when it ends, so callbacks that arrive with no request in flight
   * find null and are dropped.
   */
  private var pending: CompletableDeferred<ByteArray>? = null
  /**
   * connect waits on this; the descriptor walk completes it, and a disconnect or failed discovery
   * fails it.
   */
  private var connected: CompletableDeferred<Unit>? = null
  private var mtuDone: CompletableDeferred<Unit>? = null

  private val callback = object : BluetoothGattCallback() {
    override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        g.requestMtu(WANT_MTU)  // services are discovered once the MTU exchange completes
      } else {
        // Any state other than connected fails both a waiting request and a waiting connect at
        // once, so neither sits until its timeout.
        pending?.completeExceptionally(ProvError("ble_disconnected"))
        connected?.completeExceptionally(ProvError("ble_disconnected"))
      }
    }

    // Discovery starts whatever status the MTU exchange reports.
    override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
      mtuDone?.complete(Unit)
      g.discoverServices()
    }

    override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
      if (status != BluetoothGatt.GATT_SUCCESS) {
        connected?.completeExceptionally(ProvError("ble_discovery_failed")); return
      }
      readNextDescriptor(g)  // descriptors are read one at a time
    }

    @Deprecated("pre-33 overload; kept because minSdk is 26")
    override fun onDescriptorRead(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
      // Routes the older callback into the newer overload, using an empty array when the cached
      // value is null.
      onDescriptorRead(g, d, status, d.value ?: ByteArray(0))
    }

    override fun onDescriptorRead(
      g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int, value: ByteArray,
    ) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        endpoints[value.decodeToString().trim { it <= ' ' || it == '\u0000' }] = d.characteristic
      }
      readNextDescriptor(g)
    }

    override fun onCharacteristicWrite(
      g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int,
    ) {
      if (status != BluetoothGatt.GATT_SUCCESS) {
        pending?.completeExceptionally(ProvError("ble_write_failed_$status")); return
      }
      // After a successful write, the response is taken by reading the same characteristic.
      if (!g.readCharacteristic(c)) {
        pending?.completeExceptionally(ProvError("ble_read_not_started"))
      }
    }

    @Deprecated("pre-33 overload; kept because minSdk is 26")
    override fun onCharacteristicRead(
      g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int,
    ) = onCharacteristicRead(g, c, c.value ?: ByteArray(0), status)

    override fun onCharacteristicRead(
      g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int,
    ) {
      // A success status hands the value to the waiting request, and any other status fails it
      // with the code in the message.
      if (status == BluetoothGatt.GATT_SUCCESS) pending?.complete(value)
      else pending?.completeExceptionally(ProvError("ble_read_failed_$status"))
    }
  }

  /**
   * Descriptors still to read, kept between callbacks because each read result arrives
   * asynchronously.
   */
  private var descriptorQueue = mutableListOf<BluetoothGattDescriptor>()
  private var descriptorsQueued = false

  @SuppressLint("MissingPermission")
  private fun readNextDescriptor(g: BluetoothGatt) {
    // The queue is built once, on the first call after discovery. Later calls just drain it, so
    // a run where no read succeeds still ends.
    if (!descriptorsQueued) {
      descriptorsQueued = true
      // first call: build the queue from the fresh service tree
      descriptorQueue = g.services
        .flatMap { it.characteristics }
        .mapNotNull { c -> c.getDescriptor(CHAR_USER_DESC) }
        .toMutableList()
    }
    val d = descriptorQueue.removeFirstOrNull()
    if (d == null) {
      // The walk is finished, and the link counts as usable only if a session endpoint was found.
      if (endpoints.containsKey(Endpoint.SESSION)) connected?.complete(Unit)
      else connected?.completeExceptionally(ProvError("ble_not_a_coaster"))
      return
    }
    if (!g.readDescriptor(d)) readNextDescriptor(g)  // refused read: keep draining
  }

  @SuppressLint("MissingPermission")
  suspend fun connect() {
    val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    val device = manager.adapter.getRemoteDevice(address)
    // The deferreds are created before connectGatt, so the earliest callbacks can already reach
    // them.
    connected = CompletableDeferred()
    mtuDone = CompletableDeferred()
    gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
    try {
      // A disconnect or failed discovery ends this wait early with that error, and a timeout
      // becomes ble_connect_timeout.
      withTimeout(CONNECT_TIMEOUT_MS) { connected!!.await() }
    } catch (_: TimeoutCancellationException) {
      throw ProvError("ble_connect_timeout")
    }
  }

  @SuppressLint("MissingPermission")
  override suspend fun request(endpoint: String, data: ByteArray): ByteArray = lock.withLock {
    val g = gatt ?: throw ProvError("ble_not_connected")
    val c = endpoints[endpoint] ?: throw ProvError("ble_no_endpoint_$endpoint")
    val d = CompletableDeferred<ByteArray>()
    pending = d
    // From API 33, writeCharacteristic takes the data and returns a status code. Before that, the
    // value and write type are set on the characteristic and the call returns a boolean.
    val started = if (Build.VERSION.SDK_INT >= 33) {
      g.writeCharacteristic(c, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) ==
        BluetoothGatt.GATT_SUCCESS
    } else {
      @Suppress("DEPRECATION")
      c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
      @Suppress("DEPRECATION")
      c.value = data
      @Suppress("DEPRECATION")
      g.writeCharacteristic(c)
    }
    if (!started) throw ProvError("ble_write_not_started")
    try {
      // The timeout covers both the write and the follow-up read.
      withTimeout(OP_TIMEOUT_MS) { d.await() }
    } catch (_: TimeoutCancellationException) {
      throw ProvError("ble_timeout_$endpoint")
    } finally {
      // After a timeout, a late read result finds no pending request to complete.
      pending = null
    }
  }

  @SuppressLint("MissingPermission")
  fun close() {
    // Each call is guarded separately, so a failing disconnect does not stop close. Clearing gatt
    // makes later requests fail with ble_not_connected.
    runCatching { gatt?.disconnect() }
    runCatching { gatt?.close() }
    gatt = null
  }
}
