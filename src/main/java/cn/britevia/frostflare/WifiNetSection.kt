/*
 * Renders the saved Wi-Fi networks from a WifiState snapshot as a list, sending connect and remove
 * requests for a network's ssid to the WifiFlow. The row whose ssid equals w.current gets a status
 * line, and every button follows the ready flag.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Saved Wi-Fi networks list: one row per network with connect and remove
 * buttons, enabled only while [ready].
 */
@Composable
fun ColumnScope.WifiNetSection(
    w: WifiState,
    flow: WifiFlow,
    ready: Boolean,
) {
    // The warning shows for any state other than the exact string "connected", including while a
    // connection is still being tried.
    if (w.state != "connected") {
        Text(S.get(S.wifiOffline), color = FF.amber, fontSize = 12.sp)
    }
    if (w.nets.isEmpty()) {
        Text(S.get(S.wifiNone), color = FF.textMute, fontSize = 12.sp)
    }
    for (net in w.nets) {
        // Rows are matched by ssid, so saved entries sharing an ssid would all be marked current.
        val current = net.ssid == w.current
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(net.ssid, color = FF.text, fontSize = 15.sp)
                if (current) {
                    Text(
                        if (w.state == "connected")
                            S.get(S.wifiNow) + "  ·  " + w.rssi + " dBm"
                        else S.get(S.wifiTrying),
                        color = if (w.state == "connected") FF.focus else FF.textDim,
                        fontSize = 11.sp,
                    )
                }
            }
            // Only the current network, once connected, hides this button; a current network still
            // trying keeps it.
            if (!current || w.state != "connected") {
                TextButton(onClick = { flow.connect(net.ssid) }, enabled = ready) { Text(S.get(S.wifiUse)) }
            }
            // The forget button appears on every row, the connected one included.
            TextButton(onClick = { flow.remove(net.ssid) }, enabled = ready) { Text(S.get(S.wifiForget)) }
        }
    }
}
