package cn.britevia.frostflare

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.launch

/**
 * One coaster's settings: its name, weather city and clock (each opened in place through
 * [AppState.settingsEdit]: "name", "city", "clock"), its firmware, its Wi-Fi, and removing it.
 */
@Composable
fun DeviceSettingsScreen(state: AppState) {
    val d = state.device ?: return
    var confirmRemove by remember { mutableStateOf(false) }
    LaunchedEffect(d.sn) { state.loadFirmware() }
    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(S.settings), onBack = { state.leaveDeviceSettings() })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            // The server refuses the city, the clock and firmware updates until the coaster is activated.
            if (!d.activated) NotActivatedBanner { state.openCashier(d.sn, CashierFrom.DEVICE) }
            Section(S.get(S.thisCoaster)) {
                LinkRow(S.get(S.deviceName), d.name) {
                    state.settingsEdit = if (state.settingsEdit == "name") null else "name"
                }
                if (state.settingsEdit == "name") NameEditor(state, d.name)
                if (d.activated) {
                    val city = d.city?.substringBefore('@')?.takeIf { it.isNotBlank() }
                    LinkRow(S.get(S.city), city ?: S.get(S.cityUnset)) {
                        state.clearPlaces()
                        state.settingsEdit = if (state.settingsEdit == "city") null else "city"
                    }
                    if (state.settingsEdit == "city") CityEditor(state)
                    LinkRow(S.get(S.clock), S.get(S.clockRowHint)) {
                        state.settingsEdit = if (state.settingsEdit == "clock") null else "clock"
                    }
                    if (state.settingsEdit == "clock") ClockEditor(state, d.online)
                }
                LinkRow(S.get(S.wifiNetworks), S.get(S.wifiManageHint)) { state.openWifi() }
            }
            DeviceWatchlistSection(state)
            if (d.activated) FirmwareSection(state, d)
            OutlinedButton(onClick = { confirmRemove = true }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(S.get(S.removeDevice), color = FF.alert)
            }
            Hint(S.get(S.removeHint), Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(24.dp))
        }
    }
    if (confirmRemove) {
        AlertDialog(
            onDismissRequest = { confirmRemove = false }, containerColor = FF.surface,
            title = { Text(S.get(S.removeConfirmTitle).replace("%s", d.name.ifBlank { d.sn }), color = FF.text) },
            text = {
                Column {
                    Text(S.get(if (d.online) S.removeConfirmOnline else S.removeConfirmOffline), color = FF.text)
                    Spacer(Modifier.height(8.dp))
                    Hint(S.get(S.removeKeepsActivation))
                }
            },
            confirmButton = { TextButton(onClick = { confirmRemove = false; state.unbind() }) { Text(S.get(S.removeDevice), color = FF.alert) } },
            dismissButton = { TextButton(onClick = { confirmRemove = false }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
}

/** The name, cleaned as every name the app sends; an empty or unchanged one cannot be saved. */
@Composable
private fun NameEditor(state: AppState, name: String) {
    var text by remember { mutableStateOf(name) }
    val clean = cleanName(text)
    OutlinedTextField(text, { text = it }, label = { Text(S.get(S.deviceName)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
    EditorActions(clean.isNotEmpty() && clean != name && state.busy == null, { state.settingsEdit = null }) {
        state.rename(clean)
        state.settingsEdit = null
    }
}

/** Search a city, pick one of the hits, then use it. */
@Composable
private fun CityEditor(state: AppState) {
    var q by remember { mutableStateOf(state.placesQuery) }
    var picked by remember { mutableStateOf<Place?>(null) }
    val scope = rememberCoroutineScope()
    fun label(p: Place) = p.name + if (p.admin.isNotBlank()) "（${p.admin}）" else ""
    Hint(S.get(S.cityHint))
    Spacer(Modifier.height(6.dp))
    OutlinedTextField(q, { q = it }, placeholder = { Text(S.get(S.cityPlaceholder)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = { picked = null; state.searchPlaces(q) }, enabled = q.isNotBlank() && state.busy == null) { Text(S.get(S.search)) }
        if (state.busy == "geo" || state.busy == "place") PendingRing()
    }
    val places = state.places
    if (places != null && places.isEmpty()) Hint(S.get(S.cityNone).replace("%s", state.placesQuery))
    places?.forEach { p ->
        Row(Modifier.fillMaxWidth().clickable { picked = p }, verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = picked == p, onClick = { picked = p })
            Text(label(p), color = FF.text, fontSize = 14.sp)
        }
    }
    val p = picked
    Button(onClick = {
        // The editor closes once the city is saved; a failure leaves it open with the error.
        scope.launch { state.setPlace(p!!).join(); if (state.error == null) state.settingsEdit = null }
    }, enabled = p != null && state.busy == null) {
        Text(if (p == null) S.get(S.cityPickFirst) else S.get(S.cityUse).replace("%s", label(p)))
    }
}

/**
 * Sync from the network now, or set a time by hand (the phone's date and time until the user picks
 * others). Both push the phone's time zone first; both need the coaster online.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ClockEditor(state: AppState, online: Boolean) {
    var date by remember { mutableStateOf<LocalDate?>(null) }
    var time by remember { mutableStateOf<LocalTime?>(null) }
    var picking by remember { mutableStateOf("") }
    val enabled = online && state.busy == null
    Hint(S.get(S.clockHint))
    if (!online) Text(S.get(S.clockNeedsOnline), color = FF.amber, fontSize = 12.sp)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Button(onClick = { state.syncClock() }, enabled = enabled) { Text(S.get(S.syncClock)) }
        Spacer(Modifier.width(8.dp))
        if (state.pendingFor("clock") != null) PendingRing()
    }
    Spacer(Modifier.height(8.dp))
    Text(S.get(S.clockManual), color = FF.text, fontSize = 14.sp)
    val shownDate = date ?: LocalDate.now()
    val shownTime = time ?: LocalTime.now().withSecond(0).withNano(0)
    Row(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OptionChip(shownDate.toString(), date != null) { picking = "date" }
        OptionChip("%02d:%02d".format(shownTime.hour, shownTime.minute), time != null) { picking = "time" }
    }
    val picked = date != null || time != null
    Hint(S.get(if (picked) S.clockPicked else S.clockFollowsPhone))
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedButton(onClick = {
            val ms = if (!picked) nowMs()
            else shownDate.atTime(time ?: LocalTime.now()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            state.setTime(ms)
        }, enabled = enabled) { Text(S.get(S.clockSet)) }
        if (picked) TextButton(onClick = { date = null; time = null }) { Text(S.get(S.clockUsePhone)) }
    }
    if (picking == "date") {
        // The picker works in UTC midnights.
        val ds = rememberDatePickerState(shownDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        DatePickerDialog(
            onDismissRequest = { picking = "" },
            confirmButton = {
                TextButton(onClick = {
                    ds.selectedDateMillis?.let { date = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
                    picking = ""
                }) { Text(S.get(S.ok)) }
            },
            dismissButton = { TextButton(onClick = { picking = "" }) { Text(S.get(S.cancel)) } },
        ) { DatePicker(ds) }
    }
    if (picking == "time") {
        val ts = rememberTimePickerState(shownTime.hour, shownTime.minute, true)
        AlertDialog(
            onDismissRequest = { picking = "" }, containerColor = FF.surface,
            text = { TimePicker(ts) },
            confirmButton = { TextButton(onClick = { time = LocalTime.of(ts.hour, ts.minute); picking = "" }) { Text(S.get(S.ok)) } },
            dismissButton = { TextButton(onClick = { picking = "" }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
}

/** What the coaster runs, the latest release, and the update (the server answers up to date, sent or offline). */
@Composable
private fun FirmwareSection(state: AppState, d: Device) {
    Section(S.get(S.firmware)) {
        val running = d.state?.fw
        val fw = state.firmware
        running?.let { Text(S.get(S.fwCurrent).replace("%s", it), color = FF.text, fontSize = 14.sp) }
        Text(if (fw == null) S.get(S.fwNone) else S.get(S.fwLatest).replace("%s", fw.version), color = FF.textDim, fontSize = 13.sp)
        if (fw != null && running != null && fw.isNewerThan(running)) {
            Spacer(Modifier.height(4.dp))
            Chip(S.get(S.fwAvailable).replace("%s", fw.version), FF.amber)
        }
        if (fw != null && fw.notes.isNotBlank()) Hint(fw.notes)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(onClick = { state.updateFirmware() }, enabled = fw != null && !state.firmwareBusy) { Text(S.get(S.fwUpdate)) }
            Spacer(Modifier.width(8.dp))
            if (state.firmwareBusy) PendingRing()
        }
        Spacer(Modifier.height(6.dp))
        Hint(S.get(S.fwHint))
    }
}
