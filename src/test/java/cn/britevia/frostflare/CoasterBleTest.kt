/*
 * Drives AddDeviceFlow with the app's own AndroidBle under Robolectric. One test installs a
 * Coaster, then scans and connects until the flow reports the serial. The other passes connect a
 * device whose only characteristic has a name descriptor that cannot be read, and expects the
 * not-a-coaster error. Both set AppContext.app and grant the scan and connect permissions before
 * building the flow. Both also pass a server call that throws, so a passing run shows the flow
 * stopped before calling it.
 */
package cn.britevia.frostflare

import android.Manifest
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import cn.britevia.frostflare.stubs.coaster.Coaster
import cn.britevia.frostflare.stubs.coaster.CoasterScannerShadow
import java.util.UUID
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt

/** Scan → connect → ff-info through the app's AddDeviceFlow and its own BLE code, against the coaster stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CoasterScannerShadow::class])
class CoasterBleTest {
    @Test
    fun scanConnectInfo() = runTest {
        val app = RuntimeEnvironment.getApplication()
        AppContext.app = app  // as MainActivity sets it; the flow's phone Wi-Fi scan reads it
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        // The Coaster reports firmware 1.4.2 and is installed before the flow exists, so the first
        // scan can already find it.
        Coaster("FFC0A1B2C3D4", fw = "1.4.2").install(app)

        // The server is never reached here: the activation check after connect fails at once.
        val flow = AddDeviceFlow(this, { error("no server in this test") }, AndroidBle(app))
        // AddDeviceFlow was given this test scope, so advanceUntilIdle runs every coroutine it
        // launched to the end; without it found could still be empty when checked.
        flow.scan(); advanceUntilIdle()
        // The listed name here is FF- plus the serial's last four characters, C3D4, not the whole
        // serial.
        assertEquals(listOf("FF-C3D4"), flow.found.map { it.name })
        flow.connect(flow.found[0]); advanceUntilIdle()
        // The full serial only arrives after connecting, since the scanned name carries just four
        // of its characters.
        assertEquals("FFC0A1B2C3D4", flow.serial)
    }

    @Test
    fun aDeviceWhoseNamesCannotBeReadIsNoCoaster() = runTest {
        val app = RuntimeEnvironment.getApplication()
        AppContext.app = app
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // No Coaster is installed here: the device is a bare Robolectric remote device at a
        // made-up address.
        val device = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice("F0:0D:00:00:00:01")
        // The interceptor runs when the app opens a GATT to this device, so the service below is
        // in place before discovery.
        Shadow.extract<ShadowBluetoothDevice>(device).setGattConnectionInterceptor { gatt ->
            // One characteristic whose 0x2901 name refuses to be read.
            val c = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
            c.addDescriptor(BluetoothGattDescriptor(Coaster.USER_DESC, 0))
            // The service uses the Coaster's own service UUID, so the flow gets as far as reading
            // names before rejecting the device.
            Shadow.extract<ShadowBluetoothGatt>(gatt).addDiscoverableService(
                BluetoothGattService(Coaster.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(c) })
            // Connects the GATT the interceptor was handed, so the flow can go on to discover the
            // service added above.
            gatt.connect()
        }

        val flow = AddDeviceFlow(this, { error("no server in this test") }, AndroidBle(app))
        // Connects to a hand-built BleDevice without scanning first, so only the connect and
        // name-reading path runs.
        flow.connect(BleDevice("FF-0001", device.address)); advanceUntilIdle()
        // The error is compared as the localized S.errNotACoaster text.
        assertEquals(S[S.errNotACoaster], flow.error)
    }
}
