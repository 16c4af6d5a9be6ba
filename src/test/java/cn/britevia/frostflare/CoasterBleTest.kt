package cn.britevia.frostflare

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import cn.britevia.frostflare.stubs.coaster.Coaster
import cn.britevia.frostflare.stubs.coaster.CoasterScannerShadow
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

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
        Coaster("FFC0A1B2C3D4", fw = "1.4.2").install(app)

        // The server is never reached here: the activation check after connect fails at once.
        val flow = AddDeviceFlow(this, { error("no server in this test") }, AndroidBle(app))
        flow.scan(); advanceUntilIdle()
        assertEquals(listOf("FF-C3D4"), flow.found.map { it.name })
        flow.connect(flow.found[0]); advanceUntilIdle()
        assertEquals("FFC0A1B2C3D4", flow.serial)
    }
}
