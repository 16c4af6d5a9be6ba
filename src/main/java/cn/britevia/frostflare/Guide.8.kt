package cn.britevia.frostflare

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BluetoothDisabled
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 配网步骤：序列号与激活状态行、按阶段切换的卡片，以及 Wi-Fi 表单。
@Composable
private fun WifiStep(state: AppState, flow: AddDeviceFlow) {
    // Wi-Fi 表单输入，交给 flow.submit。
    var ssid by remember { mutableStateOf("") }
    // Both fields are held above the phase switch, so text typed before a detour through
    // WINDOW_CLOSED or RECONNECTING is still there when the form returns.
    var password by remember { mutableStateOf("") }
    // A null serial becomes an empty string, so the row and the cashier call still get a value.
    val serial = flow.serial ?: ""
    // 序列号行，激活确认后附带 "✓ 已激活"。
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            serial,
            color = FF.textDim, fontSize = 13.sp,
            fontFamily = FontFamily.Monospace, modifier = Modifier.weight(1f),
        )
        if (flow.activationConfirmed) {
            Icon(
                Icons.Default.CheckCircle, null,
                modifier = Modifier.size(14.dp), tint = FF.ok,
            )
            Spacer(Modifier.width(4.dp))
            Text(S.get(S.activatedOk), color = FF.textDim, fontSize = 12.sp)
        }
    }
    // 阶段专属卡片
    when (flow.phase) {
        AddPhase.WINDOW_CLOSED -> GuideCard(
            Icons.Default.BluetoothDisabled, FF.amber,
            S.get(S.windowClosedTitle), S.get(S.windowClosedBody),
        ) {
            Spacer(Modifier.height(14.dp))
            Button(onClick = flow::reconnect, modifier = Modifier.fillMaxWidth().height(48.dp)) {
                Text(S.get(S.reconnect))
            }
        }
        AddPhase.RECONNECTING -> WorkingLine(S.get(S.reconnecting))
        // 其余阶段共用表单。
        else -> {
            // This one flag drives the sub-progress, the field lock and the submit state together.
            val working = flow.phase == AddPhase.WORKING
            // Progress stays visible after WORKING ends whenever any sub-step finished or one
            // failed, so a run's outcome still shows on the form.
            if (working || flow.subDone.isNotEmpty() || flow.subFailed != null) SubProgress(flow)

            flow.error?.let { Banner(it, FF.alert) }
            // 已绑定但未激活：提供去收银台激活的入口。
            if (flow.bindNotActivated) {
                OutlinedButton(
                    onClick = { state.openCashier(serial, CashierFrom.GUIDE) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                ) { Text(S.get(S.activate)) }
            }
            Section(S.get(S.wifiNetworks)) {
                WifiNetworkFields(flow, working, ssid, { ssid = it }, password, { password = it })
            }
            // Submit is off during WORKING and until the SSID has a non-blank character; an empty
            // password is still accepted.
            val canSubmit = !working && ssid.isNotBlank()
            Button(
                onClick = { flow.submit(ssid, password) },
                enabled = canSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .height(48.dp),
            ) { Text(S.get(S.submit)) }
        }
    }
}
