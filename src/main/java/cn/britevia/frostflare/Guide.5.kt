package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ConnectStep(flow: AddDeviceFlow) {
    // Remember the user's choice of candidate across recompositions.
    var picked by remember { mutableStateOf<BleDevice?>(null) }
    // While busy, every candidate, rescan, retry and connect control is disabled.
    val busy = flow.phase.busy
    val scanning = flow.phase == AddPhase.SCANNING

    // An already-bound coaster gets its own card with a button that resets the flow and scans again.
    if (flow.phase == AddPhase.BOUND) {
        // A null serial leaves the card title empty.
        GuideCard(
            Icons.Default.Lock, FF.amber,
            flow.serial ?: "",
            S.get(S.errCoasterBound),
        ) {
            Spacer(Modifier.height(14.dp))
            OutlinedButton(
                onClick = { flow.reset(); flow.scan() },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(S.get(S.retry)) }
        }
        // A bound coaster shows only its card; the candidate list and connect button are not
        // drawn.
        return
    }

    GuideCard(
        Icons.Default.Bluetooth, FF.textDim,
        S.get(S.connectIntroTitle),
        S.get(S.connectIntro),
    )
    flow.error?.let { err ->
        Banner(
            err, FF.alert,
            if (flow.permissionBlocked) bleSettingsAction() else null,
        )
    }

    // Runs once when this step enters composition. The auto-scan is skipped when results are
    // already listed, when the phase is not PICK, or when an error is showing, so an error banner
    // is not replaced by a new scan on its own.
    LaunchedEffect(Unit) {
        if (flow.found.isEmpty() && flow.phase == AddPhase.PICK && flow.error == null) {
            flow.scan()
        }
    }

    // Re-run whenever the scan list changes: keep the current pick if it is still listed, otherwise
    // adopt the only candidate, or `flow.device` if it is listed, or nothing.
    val foundSnapshot = flow.found
    // Keyed on the list read at this composition, so every new scan result restarts the effect.
    // Picks are matched by address, so a kept pick survives a list that holds new objects for the
    // same devices.
    LaunchedEffect(foundSnapshot) {
        val current = picked
        if (current != null && flow.found.any { it.address == current.address }) return@LaunchedEffect
        // singleOrNull gives null for zero or several candidates, so with several the pick falls
        // back to flow.device, and only when that address is listed.
        val pick = flow.found.singleOrNull()
            ?: flow.device?.takeIf { dev -> flow.found.any { it.address == dev.address } }
        picked = pick
    }

    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 8.dp)) {
        // Header row: a spinner and label while scanning, otherwise a rescan button once candidates
        // are listed.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                S.get(S.nearby),
                fontSize = 12.sp,
                color = FF.textDim,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f),
            )
            if (scanning) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    strokeWidth = 2.dp,
                    color = FF.focus,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    S.get(S.scanning),
                    fontSize = 12.sp,
                    color = FF.textDim,
                )
            } else if (flow.found.isNotEmpty()) {
                // Rescan appears only when not scanning and candidates exist; an empty list gets
                // the retry button below instead.
                TextButton(
                    onClick = { flow.scan() },
                    enabled = !busy,
                    contentPadding = PaddingValues(horizontal = 8.dp),
                ) {
                    Text(S.get(S.rescan), fontSize = 12.sp)
                }
            }
        }
        Spacer(Modifier.height(6.dp))

        if (flow.found.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                for (d in flow.found) {
                    // Selection is by address, not object identity.
                    val isCurrent = picked?.address == d.address
                    CoasterCandidate(
                        device = d,
                        selected = isCurrent,
                        enabled = !busy,
                        onClick = { picked = d },
                    )
                }
            }
        } else if (scanning) {
            // Scanning with nothing found yet: a placeholder card.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(FF.surface, RoundedCornerShape(12.dp)),
            )
        } else {
            // Not scanning and no candidates: say so and offer another scan.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(FF.surface, RoundedCornerShape(12.dp))
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    S.get(S.noneFound),
                    fontSize = 15.sp,
                    color = FF.text,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    S.get(S.noneFoundHint),
                    fontSize = 12.sp,
                    color = FF.textDim,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedButton(onClick = { flow.scan() }, enabled = !busy) {
                    Text(S.get(S.retry))
                }
            }
        }
    }

    if (flow.phase == AddPhase.CONNECTING) {
        WorkingLine(S.get(S.connectingInfo))
    }
    // Enabled only with a pick, so the onClick null check is a second guard.
    Button(
        onClick = { picked?.let { flow.connect(it) } },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .height(48.dp),
        enabled = !busy && picked != null,
    ) { Text(S.get(S.connect), fontWeight = FontWeight.SemiBold) }
}
