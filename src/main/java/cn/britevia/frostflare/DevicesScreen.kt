package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * DEVICES: the account's coasters, each with its name, online or last seen, its firmware (flagged
 * when a newer release is out) and its cup temperature; pull or the refresh button reloads, ＋ adds
 * one, a tap opens its page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DevicesScreen(state: AppState) {
    LaunchedEffect(Unit) { state.loadFirmware() }
    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(S.devices), action = { state.openAdd() }, actionIcon = Icons.Default.Add)
        RefreshLine(state) { state.refresh() }
        PullToRefreshBox(state.refreshByPull && state.refreshStatus is RefreshStatus.Running,
            { state.refresh(pull = true) }, Modifier.weight(1f)) {
            LazyColumn(Modifier.fillMaxSize()) {
                if (state.devices.isEmpty()) item {
                    if (state.loading) Hint(S.get(S.loadingDevices), Modifier.padding(16.dp))
                    else EmptyState(Icons.Default.Devices, S.get(S.noDevices), S.get(S.noDevicesHint),
                        S.get(S.addDevice)) { state.openAdd() }
                }
                items(state.devices, key = { it.sn }) { d ->
                    DeviceCard(d, state.firmware) { state.selected = d.sn; state.route = Route.DEVICE }
                }
            }
        }
    }
}

/** What the last refresh did (running, failed, or when it last succeeded), and a refresh button. */
@Composable
fun RefreshLine(state: AppState, onRefresh: () -> Unit) {
    val status = state.refreshStatus
    val text = when {
        status is RefreshStatus.Running -> S.get(S.refreshing)
        status is RefreshStatus.Failed -> S.get(S.refreshFailed).format(status.reason)
        state.fetchedAtMs > 0 -> S.get(S.updatedAt).format(timeText(state.fetchedAtMs))
        else -> ""
    }
    Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Hint(text, Modifier.weight(1f))
        IconButton(onClick = onRefresh) { Icon(Icons.Default.Refresh, S.get(S.refresh), tint = FF.textDim) }
    }
}

@Composable
private fun DeviceCard(d: Device, latest: FwRelease?, onClick: () -> Unit) {
    val plate = d.state?.plateC
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
        .background(FF.surface, RoundedCornerShape(14.dp)).border(1.dp, FF.hairline, RoundedCornerShape(14.dp))
        .clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(d.name.ifBlank { d.sn }, color = FF.text, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                if (!d.activated) { Spacer(Modifier.width(8.dp)); NotActivatedChip() }
            }
            Text(onlineText(d), color = if (d.online) FF.ok else FF.textDim, fontSize = 12.sp)
            d.state?.fw?.let { fw ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Hint(S.get(S.firmware) + " " + fw)
                    if (latest?.isNewerThan(fw) == true) { Spacer(Modifier.width(6.dp)); Chip(S.get(S.fwNewer), FF.amber) }
                }
            }
        }
        Text(tempText(plate), color = if (d.online) FF.ramp(plate) else FF.neutral, fontSize = 22.sp)
    }
}

/** Online, or offline with when it was last seen ([Device.lastSeen] is in seconds). */
fun onlineText(d: Device): String = when {
    d.online -> S.get(S.online)
    d.lastSeen != null -> S.get(S.lastSeen) + " " + timeText(d.lastSeen * 1000)
    else -> S.get(S.offline)
}

/** A Celsius reading in the chosen unit, or "--" when not reported. */
fun tempText(c: Double?): String = c?.let { "%.1f%s".format(TempUnit.of(it), TempUnit.sign) } ?: S.get(S.notRead)

/** Local month-day and time of epoch [ms]. */
fun timeText(ms: Long): String = localParts(ms).let { "%02d-%02d %02d:%02d".format(it[1], it[2], it[3], it[4]) }
