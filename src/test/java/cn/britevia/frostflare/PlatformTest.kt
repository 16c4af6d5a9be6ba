/*
 * Exercises two platform-bound paths under Robolectric with native graphics, so bitmaps and JPEG
 * coding really run. The Wi-Fi test sets up shadowed permission, location and Wi-Fi services, then
 * runs PhoneWifiScan and reads its message or access points. The picture test encodes a real JPEG,
 * passes it through decodePicture and CoasterImage.build, and decodes the output again. setUp has
 * to run before either test, since it points AppContext.app at this test's application.
 */
package cn.britevia.frostflare

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlatformTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before fun setUp() { AppContext.app = app }

    /** Runs one scan, letting the main looper deliver the scan broadcast meanwhile. */
    private fun scan(): PhoneWifiScan = PhoneWifiScan(CoroutineScope(Dispatchers.Unconfined)).also {
        // The Unconfined dispatcher starts the scan on this thread. The loop then idles the main
        // looper 20 ms at a time so the scan broadcast and anything posted there get delivered,
        // and it returns only once the job has finished.
        val job = it.scan()
        while (job.isActive) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    @Test
    fun phoneScanAsksForLocationThenListsThe24GhzNetworks() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(S[S.wifiScanNeedsLocation], scan().message)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        fun result(ssid: String, mhz: Int, level: Int, caps: String) = ScanResult().apply {
            SSID = ssid; frequency = mhz; this.level = level; capabilities = caps
        }
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Of these three, only the two at 2412 and 2437 MHz are expected back, in this order. The
        // 5180 MHz network is dropped even though its signal is the strongest.
        shadowOf(wifi).setScanResults(listOf(
            result("Home", 2412, -40, "[WPA2-PSK-CCMP]"), result("Home5", 5180, -30, "[WPA2-PSK]"),
            result("Cafe", 2437, -70, "[ESS]"),
        ))
        val found = scan()
        assertEquals(listOf("Home", "Cafe"), found.aps.map { it.ssid })
    }

    @Test
    fun aPickedPhotoBecomesACoasterPictureWithinItsLimits() {
        // 3000 by 2000 pixels, wider than the 2048 that decodePicture's result is checked against
        // below.
        val photo = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 80, 30)) }
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        val frames = decodePicture(jpeg)!!
        assertTrue(frames.w <= 2048)
        val built = CoasterImage.build(listOf(Layer(frames, place = Placement.cover(frames.w, frames.h))), platformJpeg)
        assertTrue(built.fitsCoaster && !built.animated)
        val back = jpegToImageBitmap(built.bytes)!!
        // Whatever the photo's size, the built JPEG decodes to exactly CoasterImage.W by
        // CoasterImage.H.
        assertEquals(CoasterImage.W to CoasterImage.H, back.width to back.height)

        // A GIF frame wider than MAX_SIDE is refused, as a screen that wide is.
        val wideFrame = "GIF89a".encodeToByteArray() + byteArrayOf(1, 0, 1, 0, 0x80.toByte(), 0, 0, 0, 0, 0, -1, -1, -1,
            0x2C, 0, 0, 0, 0, 0x01, 0x10, 1, 0, 0, 2, 1, 0x44, 0, 0x3B)
        assertNull(decodePicture(wideFrame))
    }
}
