package cn.britevia.frostflare

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Body of the Wi-Fi step's section: the credentials form, disabled while working
@Composable
internal fun ColumnScope.GuideWifiStepContent(
    flow: AddDeviceFlow,
    working: Boolean,
    ssid: MutableState<String>,
    password: MutableState<String>,
) {
    // Both fields are locked while working is true, so credentials cannot change mid-operation.
    WifiCredentialsForm(
        flow.nets,
        ssid.value,
        { ssid.value = it },
        password.value,
        { password.value = it },
        !working,
    )
}
