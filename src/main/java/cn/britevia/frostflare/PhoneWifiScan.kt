package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Owns a phone Wi-Fi scan for the UI: tracks the in-flight flag and maps every [PhoneScan]
 * outcome to a localized message.
 */
class PhoneWifiScan(
    private val scope: CoroutineScope,
    private val phone: PhoneWifi = phoneWifi(),
) {
    var aps by mutableStateOf<List<WifiAp>>(emptyList())
        private set

    var scanning by mutableStateOf(false)
        private set

    /** Message for the "no usable result" cases; null when there is nothing to say. */
    var message by mutableStateOf<String?>(null)
        private set

    fun scan(): Job = scope.launch {
        // A second call while a scan is in flight returns at once and leaves aps and message
        // untouched.
        if (scanning) return@launch
        scanning = true
        message = null
        try {
            when (val result = phone.scan24()) {
                is PhoneScan.Ok -> {
                    // An Ok result always replaces the list, even when empty; the other outcomes
                    // keep the previous list.
                    aps = result.aps
                    if (result.aps.isEmpty()) message = S.get(S.wifiScanNone)
                }
                PhoneScan.NoPermission -> message = S.get(S.wifiScanNeedsLocation)
                PhoneScan.LocationOff -> message = S.get(S.wifiScanLocationOff)
                PhoneScan.Unsupported -> message = S.get(S.wifiScanUnsupported)
            }
        } finally {
            // Resetting in finally keeps the flag from sticking if scan24 throws or the job is
            // cancelled.
            scanning = false
        }
    }

    fun clear() {
        aps = emptyList()
        message = null
    }
}
