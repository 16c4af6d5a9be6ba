/*
 * Renders the Bluetooth Wi-Fi flow according to its step. Before a link exists, or after one
 * failed, it shows the preparation steps and a find button. While finding or connecting it shows a
 * spinner. Once linked it shows the remembered networks and an add form. WORKING shows the same
 * lists as READY but disables refresh and save and adds a ring, so a second request cannot start
 * while one runs. The typed name and password are held here and reach the flow only on save.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The coaster's saved Wi-Fi networks over Bluetooth ([WifiFlow]): open 配网 on the coaster, find
 * it nearby, then list, add (scanned or typed), switch to and forget networks. Leaving closes the link.
 */
@Composable
fun WifiScreen(state: AppState) {
    val flow = state.wifiFlow
    // Plain remember: the typed values last only while this screen stays composed, and are lost
    // when the activity is recreated.
    var ssid by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(S.wifiNetworks), onBack = { state.closeWifi() })
        flow.error?.let {
            // The banner gets an action only when Bluetooth permission is blocked. That action is
            // a pair of a label and a lambda that opens the system settings; otherwise the error
            // shows with no button.
            Banner(it, FF.alert, if (flow.permissionBlocked) S.get(S.openSystemSettings) to { state.ble.openSystemSettings() } else null)
        }
        flow.notice?.let { Banner(it, FF.focus) }
        // weight(1f) gives the scrolling area whatever height the top bar and banners leave, so
        // those stay fixed above it.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            when (flow.step) {
                WifiStep.IDLE, WifiStep.PREPARE, WifiStep.FAILED -> Section(S.get(S.wifiPrepareTitle)) {
                    Text(S.get(S.wifiPrepareSteps), color = FF.text, fontSize = 14.sp)
                    Spacer(Modifier.height(8.dp))
                    Hint(S.get(S.wifiPrepareWhy))
                    Spacer(Modifier.height(12.dp))
                    // FAILED reuses the preparation section; only the label changes to retry, and
                    // both labels call the same find().
                    Button(onClick = { flow.find() }) { Text(S.get(if (flow.step == WifiStep.FAILED) S.wifiRetry else S.wifiFind)) }
                }
                WifiStep.FINDING, WifiStep.CONNECTING -> Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    PendingRing()
                    Spacer(Modifier.width(8.dp))
                    Text(S.get(if (flow.step == WifiStep.FINDING) S.wifiFinding else S.wifiConnecting), color = FF.text, fontSize = 14.sp)
                }
                WifiStep.READY, WifiStep.WORKING -> {
                    val ready = flow.step == WifiStep.READY
                    Section(S.get(S.wifiRemembered)) {
                        WifiNetSection(flow.state, flow, ready)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            TextButton(onClick = { flow.refresh() }, enabled = ready) { Text(S.get(S.refresh)) }
                            if (!ready) PendingRing()
                        }
                        Hint(S.get(S.wifiManageHint))
                    }
                    Section(S.get(S.wifiAddTitle)) {
                        WifiCredentialsForm(flow.nets, ssid, { ssid = it }, pass, { pass = it }, ready)
                        Spacer(Modifier.height(8.dp))
                        // Both fields clear as soon as add is called, before any result comes
                        // back. A name of only spaces keeps the button disabled; an empty password
                        // is allowed.
                        Button(onClick = { flow.add(ssid, pass); ssid = ""; pass = "" }, enabled = ready && ssid.isNotBlank()) {
                            Text(S.get(S.wifiSave))
                        }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}
