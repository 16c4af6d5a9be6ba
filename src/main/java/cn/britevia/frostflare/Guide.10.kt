package cn.britevia.frostflare

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Final step of the add-device guide: lets the user name the new device and finish.
@Composable
private fun DoneStep(state: AppState, flow: AddDeviceFlow) {
    // Keyed on the serial, so the typed name survives recomposition but resets to boundName
    // whenever a different device reaches this step.
    val name = remember(flow.serial) { mutableStateOf(flow.boundName) }
    GuideCard(highlighted = true) {
        Icon(Icons.Default.CheckCircle, null, Modifier.size(68.dp), FF.ok)
        Spacer(Modifier.height(12.dp))
        Text(
            S.get(S.addDone),
            color = FF.text,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(Modifier.height(6.dp))
        Text(
            S.get(S.doneBody),
            color = FF.textDim,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(4.dp))
        // A null serial is shown as an empty string instead of hiding the row.
        Serial(flow.serial ?: "", 15)
        Spacer(Modifier.height(20.dp))
        OutlinedTextField(
            name.value,
            { name.value = it },
            Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text("名称") }
        )
        Spacer(Modifier.height(16.dp))
        // Submits the field text exactly as typed: an untouched field sends boundName, and a
        // cleared field sends an empty name.
        Button(
            { state.finishAdd(name.value) },
            modifier = Modifier.fillMaxWidth().height(48.dp)
        ) { Text("完成接入") }
    }
}
