/*
 * Scans nearby Wi-Fi with the Android WifiManager and turns the result into a PhoneScan. It checks
 * three things in order: that a WifiManager exists, that fine-location permission is granted and
 * that location is on. The first check that fails returns Unsupported, NoPermission or
 * LocationOff. Only when all three pass does it register a receiver, start a scan and wait up to
 * the timeout for the results broadcast. It then reads the scan list and marks each network as
 * secured or not from its capability text.
 */
package cn.britevia.frostflare

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import androidx.core.location.LocationManagerCompat
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Default PhoneWifi for callers that pass none, built on AppContext.app.
 */
fun phoneWifi(): PhoneWifi = AndroidPhoneWifi(AppContext.app)

/** Scans with the phone's WifiManager; results need location permission with location on. */
class AndroidPhoneWifi(private val context: Context) : PhoneWifi {
    @SuppressLint("MissingPermission") // checked before the scan
    override suspend fun scan24(): PhoneScan {
        // A missing Wi-Fi service ends the scan as Unsupported before any permission or location
        // check runs.
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return PhoneScan.Unsupported
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return PhoneScan.NoPermission
        val location = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (location == null || !LocationManagerCompat.isLocationEnabled(location)) return PhoneScan.LocationOff
        // The receiver completes this on the first results broadcast. Any later broadcast calls
        // complete again, which has no effect on a deferred that is already completed.
        val done = CompletableDeferred<Unit>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { done.complete(Unit) }
        }
        // The receiver is registered before startScan, so a broadcast that arrives right after the
        // scan starts is not missed.
        context.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        // If the timeout passes with no broadcast, withTimeoutOrNull just returns null and the
        // code goes on to read whatever results the manager already holds.
        try {
            // A refused (throttled) scan is not waited for; the last results are read instead.
            if (wifi.startScan()) withTimeoutOrNull(SCAN_TIMEOUT_MS) { done.await() }
        } finally {
            // Removed in finally, so the receiver is unregistered even when the wait is cancelled.
            context.unregisterReceiver(receiver)
        }
        // A network counts as secured when its capability string contains any of these tokens as a
        // substring. Null capabilities become an empty string and so count as not secured.
        val secured = listOf("WEP", "PSK", "EAP", "SAE")
        // A null SSID becomes an empty string and a null results list becomes an empty list, so
        // the mapping never meets a null. The mapped list goes through phoneAps before it is
        // wrapped in Ok.
        return PhoneScan.Ok(phoneAps(wifi.scanResults.orEmpty().map { r ->
            PhoneAp(r.SSID.orEmpty(), r.frequency, r.level, secured.any { it in r.capabilities.orEmpty() })
        }))
    }

    private companion object {
        /**
         * Upper limit on the wait for the results broadcast: 10,000 ms, that is 10 seconds.
         */
        const val SCAN_TIMEOUT_MS = 10_000L
    }
}
