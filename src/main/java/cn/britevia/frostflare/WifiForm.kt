/*
 * Draws a Wi‑Fi credentials form inside a column: a scan button, the scan results as selectable
 * rows, then SSID and password fields. PhoneWifiScan's scanning, message and aps values drive the
 * button label, a status line and the rows. The caller holds ssid and password and gets every edit
 * back through onSsid and onPassword. When enabled is false, the button, radio buttons and text
 * fields are all disabled.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 扫描 + 可点选 SSID 列表 + SSID/密码输入。 */
@Composable
fun ColumnScope.WifiCredentialsForm(
    nets: PhoneWifiScan,
    ssid: String,
    onSsid: (String) -> Unit,
    password: String,
    onPassword: (String) -> Unit,
    enabled: Boolean,
) {
    // Disabled while a scan runs, so a tap cannot start a second scan.
    OutlinedButton(onClick = { nets.scan() }, enabled = enabled && !nets.scanning) {
        Text(S.get(if (nets.scanning) S.wifiScanning else S.wifiScan))
    }
    // A null message shows no status line.
    nets.message?.let { Text(it, color = FF.amber, fontSize = 12.sp) }
    nets.aps.forEach { ap ->
        Row(
            Modifier.fillMaxWidth().padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(
                selected = ssid == ap.ssid,
                onClick = { onSsid(ap.ssid); onPassword("") },
                enabled = enabled,
            )
            Text(ap.ssid, Modifier.weight(1f), color = FF.text, fontSize = 14.sp)
            // For example, a locked AP at -60 shows "🔒 -60 dBm"; an open one shows only "-60 dBm".
            Text(
                (if (ap.lock) "🔒 " else "") + "${ap.rssi} dBm",
                color = FF.textMute, fontSize = 11.sp,
            )
        }
    }
    Spacer(Modifier.height(8.dp))
    // Typing here changes which row is selected, because selection compares each row against this
    // same ssid.
    OutlinedTextField(
        ssid, onSsid,
        label = { Text(S.get(S.wifiName)) },
        enabled = enabled, singleLine = true, modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(8.dp))
    // Only the display is masked; password holds the plain text.
    OutlinedTextField(
        password, onPassword,
        label = { Text(S.get(S.wifiPassword)) },
        enabled = enabled, singleLine = true, modifier = Modifier.fillMaxWidth(),
        visualTransformation = PasswordVisualTransformation(),
    )
    Text(
        S.get(S.wifi5gHint), color = FF.textMute, fontSize = 11.sp,
    )
}
