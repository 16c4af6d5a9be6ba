/*
 * Draws either the settings list or, while the saved accountOpen flag is set, the account page in
 * its place. Both pages only read AppState and call its methods; the chips read the current choice
 * back from S.lang and TempUnit.fahrenheit, so a highlight moves only after the matching setter
 * has stored it. UpdateRow picks its content from whichever UpdateState variant state.update
 * holds, so the row steps from check to download to install as AppState moves that state on.
 * AccountPage keeps sign-out behind a confirm dialog whose flag is also saveable.
 */
package cn.britevia.frostflare

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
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
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * App settings: the account (its own page, with sign-out), language and temperature unit (kept
 * across restarts by AppState), the Bluetooth permission and switch, help, and the app's version
 * and update.
 */
@Composable
fun SettingsScreen(state: AppState) {
    // rememberSaveable keeps the account page open when the activity is recreated, for example on
    // rotation.
    var accountOpen by rememberSaveable { mutableStateOf(false) }
    if (accountOpen) {
        // With enabled set to true, system back closes the account page instead of leaving
        // settings. The early return means only one of the two pages is ever composed.
        BackHandler(true) { accountOpen = false }
        AccountPage(state) { accountOpen = false }
        return
    }
    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(S.settings))
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Section(S.get(S.account)) {
                // A null email becomes an empty subtitle, and LinkRow hides a blank subtitle, so
                // the row then shows only its title.
                LinkRow(S.get(S.signedInAs), state.accountEmail ?: "") { accountOpen = true }
            }
            Section(S.get(S.appSection)) {
                Text(S.get(S.language), color = FF.text, fontSize = 14.sp)
                Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each language is named in itself.
                    OptionChip("中文", S.lang == Lang.ZH) { state.setLanguage(Lang.ZH) }
                    // Each chip is selected by comparing S.lang itself, not a local copy, so
                    // exactly one chip is lit and it follows whatever setLanguage stores.
                    OptionChip("English", S.lang == Lang.EN) { state.setLanguage(Lang.EN) }
                }
                Text(S.get(S.tempUnit), color = FF.text, fontSize = 14.sp)
                Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // °C is lit whenever TempUnit.fahrenheit is false, so exactly one of the two
                    // unit chips shows as selected.
                    OptionChip("°C", !TempUnit.fahrenheit) { state.setFahrenheit(false) }
                    OptionChip("°F", TempUnit.fahrenheit) { state.setFahrenheit(true) }
                }
                Text(S.get(S.permissions), color = FF.text, fontSize = 14.sp)
                Hint(S.get(S.permHint))
                // The subtitle only reports permissionGranted. Tapping the row sends the user to
                // the app's system settings through state.ble; the permission is not requested
                // here.
                LinkRow(S.get(S.permBluetooth), S.get(if (state.ble.permissionGranted) S.permGranted else S.permDenied)) {
                    state.ble.openAppSettings()
                }
                // The radio row likewise only reports radioOn and opens the system Bluetooth
                // settings; nothing here turns the radio on.
                LinkRow(S.get(S.permRadio), S.get(if (state.ble.radioOn) S.permRadioOn else S.permRadioOff)) {
                    state.ble.openBluetoothSettings()
                }
                LinkRow(S.get(S.help), S.get(S.helpHint)) { state.openWiki() }
            }
            Section(S.get(S.about)) {
                Text("${S.get(S.version)} ${state.versionName}", color = FF.text, fontSize = 14.sp)
                // The version line always shows; the update controls appear only when
                // updateSupported is true.
                if (state.updateSupported) UpdateRow(state)
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** Check, download with progress, pause and install. */
@Composable
private fun UpdateRow(state: AppState) {
    Spacer(Modifier.height(8.dp))
    // Failed shares Idle's branch, so the failure message sits above the same check button and a
    // retry is simply another explicit check. Checking shows no button, so a second check cannot
    // be started from here while one runs.
    when (val u = state.update) {
        UpdateState.Idle, is UpdateState.Failed -> {
            if (u is UpdateState.Failed) Hint(u.message, Modifier.padding(bottom = 6.dp))
            OutlinedButton(onClick = { state.checkUpdate(explicit = true) }) { Text(S.get(S.checkUpdate)) }
        }
        UpdateState.Checking -> Row(verticalAlignment = Alignment.CenterVertically) {
            PendingRing(14.dp); Spacer(Modifier.width(8.dp)); Hint(S.get(S.updateChecking))
        }
        is UpdateState.Available -> {
            // updateBody is a format string filled with the offered release's versionName through
            // String.format.
            Text(S.get(S.updateBody).format(u.release.versionName), color = FF.text, fontSize = 14.sp)
            if (state.updateMandatory) Text(S.get(S.updateMandatory), color = FF.amber, fontSize = 13.sp)
            if (u.release.notes.isNotBlank()) Hint(u.release.notes)
            Spacer(Modifier.height(6.dp))
            // The release sent to downloadUpdate is the one held by the Available state this row
            // was drawn from.
            Button(onClick = { state.downloadUpdate(u.release) }) { Text(S.get(S.updateNow)) }
        }
        is UpdateState.Downloading -> {
            // The progress is passed as a lambda, so the bar reads u.fraction when it draws.
            LinearProgressIndicator({ u.fraction }, Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The percentage is truncated, not rounded: a fraction of 0.456 gives 45.6, which
                // shows as 45.
                Hint(S.get(S.updateDownloading).format((u.fraction * 100).toInt()), Modifier.weight(1f))
                TextButton(onClick = { state.pauseUpdate() }) { Text(S.get(S.updatePause)) }
            }
        }
        is UpdateState.Ready -> Button(onClick = { state.installUpdate() }) { Text(S.get(S.updateInstall)) }
    }
}

/** The account's own page: who is signed in, the web account page, and sign-out. */
@Composable
private fun AccountPage(state: AppState, onBack: () -> Unit) {
    // Saveable, so an open sign-out confirmation survives recreation of the activity.
    var confirmOut by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(S.account), onBack = onBack)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Section(S.get(S.signedInAs)) {
                Text(state.accountEmail ?: "", color = FF.text, fontSize = 15.sp)
                // The id label and value appear only when accountId is non-null.
                state.accountId?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(S.get(S.accountId), color = FF.textDim, fontSize = 12.sp)
                    Text(it.toString(), color = FF.text, fontSize = 15.sp)
                }
                // This line appears only when quantSettings is non-null, so it only ever reads as
                // "yes"; an account without Quant simply has no line.
                if (state.quantSettings != null) {
                    Spacer(Modifier.height(8.dp))
                    Text("${S.get(S.quantEntitled)} · ${S.get(S.yes)}", color = FF.ok, fontSize = 13.sp)
                }
                Spacer(Modifier.height(12.dp))
                Hint(S.get(S.manageAccountHint))
                Spacer(Modifier.height(8.dp))
                // The activity is started from the application context (AppContext.app) rather
                // than from an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start an
                // activity from a non-activity context.
                OutlinedButton(onClick = {
                    AppContext.app.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Endpoints.ACCOUNT_PAGE))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }) { Text(S.get(S.manageAccount)) }
            }
            OutlinedButton(onClick = { confirmOut = true }, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Text(S.get(S.signOut), color = FF.alert)
            }
        }
    }
    // The dialog is composed after the Column so it overlays the page. Confirm clears the flag
    // before calling signOut, so the dialog closes whatever signOut then does.
    if (confirmOut) {
        AlertDialog(
            onDismissRequest = { confirmOut = false }, containerColor = FF.surface,
            text = { Text(S.get(S.signOutConfirm)) },
            confirmButton = { TextButton(onClick = { confirmOut = false; state.signOut() }) { Text(S.get(S.ok), color = FF.alert) } },
            dismissButton = { TextButton(onClick = { confirmOut = false }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
}
