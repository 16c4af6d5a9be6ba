/*
 * Draws the add-device guide: a top bar, a four-step header, then a scrolling body whose content
 * is picked by the flow's current step, or is replaced by a warning banner while the BLE radio is
 * unavailable. Each step reads the AddDeviceFlow's phase, error and result fields, and sends user
 * actions back to the flow (scan, connect, check, reconnect, submit, reset) or to AppState
 * (leaveAdd, openCashier, finishAdd). The composables keep little state of their own: the picked
 * candidate, the Wi-Fi form text and the device name. The header pairs the step's ordinal with a
 * fixed list of four labels, so that list must follow the enum's declaration order.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothDisabled
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Add-device guide: a top bar, the step header and the content of the current
 * [GuideStep] (CONNECT → ACTIVATE → WIFI → DONE) of the [AddDeviceFlow].
 *
 * An unavailable BLE radio is reported as a warning banner in place of the step.
 */

@Composable
fun AddDeviceScreen(state: AppState) {
    val flow = state.addFlow
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // remember keyed on state keeps the same lambda instance across recompositions, so TopBar
        // gets a stable callback; a different AppState instance yields a new lambda.
        val leaveAdd = remember(state) { { state.leaveAdd() } }
        TopBar(S.get(S.addTitle), leaveAdd)
        // The header is drawn even when the banner below replaces the step content, so the user
        // still sees which step they are on.
        GuideHeader(flow.step)

        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Resume.count // the value is not used; only the read matters
            // An unavailable radio replaces the step content.
            val unavailable = flow.ble.unavailable
            // unavailable holds a string key for S.get, not display text; when it is set, the step
            // content and the bottom spacer are both skipped.
            if (unavailable != null) {
                Banner(S.get(unavailable), FF.amber, bleSettingsAction(flow))
            } else {
                when (flow.step) {
                    GuideStep.CONNECT -> ConnectStep(flow)
                    GuideStep.ACTIVATE -> ActivateStep(state, flow)
                    GuideStep.WIFI -> WifiStep(state, flow)
                    GuideStep.DONE -> DoneStep(state, flow)
                }
                // Trailing space so the last button in a step does not sit flush with the end of
                // the scroll area.
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

/**
 * The banner's action for an unavailable radio: a permission that is only missing is asked for
 * (and the scan follows once granted); a radio that is off, or a denial the system will not ask
 * about again, opens the system settings. No hardware: no action.
 */
@Composable
fun bleSettingsAction(flow: AddDeviceFlow): Pair<String, () -> Unit>? {
    // This scope is tied to the composition, so a pending permission request launched from the
    // banner is cancelled if the screen leaves the composition.
    val scope = rememberCoroutineScope()
    val ble = flow.ble
    // Branch order matters: with no way to open settings there is no action at all, even when the
    // radio is on.
    return when {
        !ble.canOpenSettings -> null
        // A radio that is on and does not need the settings screen only lacks a runtime
        // permission. requestPermissions suspends and returns whether it was granted, and the scan
        // starts only on true.
        ble.radioOn && !ble.needsSystemSettings -> S.get(S.bleAllow) to {
            scope.launch { if (ble.requestPermissions()) flow.scan() }
            // launch returns a Job, so the explicit Unit makes the lambda match the declared () ->
            // Unit action type.
            Unit
        }
        else -> S.get(S.openSystemSettings) to { ble.openSystemSettings() }
    }
}

// Step indicator: one column per step, each with connector lines around a dot and a label below.
@Composable
fun GuideHeader(step: GuideStep) {
    // Keys are listed in step order; a column's index is compared with the step's ordinal to
    // decide how it is drawn.
    val steps = listOf(
        S.guideConnect,
        S.guideActivate,
        S.guideWifi,
        S.guideDone,
    )
    // Example: with step WIFI, current is 2, so columns 0 and 1 are done, 2 is current and 3 is
    // upcoming.
    val current = step.ordinal
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        steps.forEachIndexed { index, key ->
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(26.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Left connector: hidden on the first column, lit when index <= current. With
                    // current = 2, the left lines of columns 1 and 2 are lit, so the line runs
                    // into the current dot.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(2.dp)
                            .background(
                                when {
                                    index == 0 -> Color.Transparent
                                    index <= current -> FF.focus
                                    else -> FF.hairline
                                },
                            ),
                    )
                    // Passes the same ordinal as current, so dot and connectors always agree.
                    StepDot(index = index, current = step.ordinal)
                    // Right connector: hidden on the last column, lit only when index < current.
                    // With current = 2, column 2's right line and column 3's left line both stay
                    // hairline, so the track stops at the current dot.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(2.dp)
                            .background(
                                when {
                                    index == steps.lastIndex -> Color.Transparent
                                    index < current -> FF.focus
                                    else -> FF.hairline
                                },
                            ),
                    )
                }
                Spacer(Modifier.height(6.dp))
                // Label colour runs from full text for the current step, to dim for done steps, to
                // muted for upcoming ones; only the current label is bold.
                Text(
                    text = S.get(key),
                    color = when {
                        index == current -> FF.text
                        index < current -> FF.textDim
                        else -> FF.textMute
                    },
                    fontSize = 12.sp,
                    fontWeight = if (index == current) FontWeight.Medium else FontWeight.Normal,
                )
            }
        }
    }
}

// Draws one numbered step marker in three states: done, current, and upcoming.
@Composable
private fun StepDot(index: Int, current: Int) {
    // All three states use the same 26 dp size, which matches the connector row height in
    // GuideHeader so the dot fills that row.
    val size = 26.dp
    // Done steps show a check on a faint focus fill instead of their number.
    if (index < current) {
        Box(
            Modifier
                .size(size)
                .background(FF.focus.copy(alpha = 0.16f), CircleShape)
                .border(1.5.dp, FF.focus, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Check, null, modifier = Modifier.size(15.dp), tint = FF.focus)
        }
    } else if (index == current) {
        Box(
            Modifier
                .size(size)
                .background(FF.focus, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Numbers are one-based: index 0 shows "1". The text uses the background colour so it
            // reads on the solid focus fill.
            Text(
                "${index + 1}",
                color = FF.bg,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    } else {
        // Upcoming steps get only a muted outline and a muted number.
        Box(
            Modifier
                .size(size)
                .border(1.5.dp, FF.textMute, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "${index + 1}",
                color = FF.textMute,
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * Every argument is optional, so calling with none draws an empty bordered card.
 * A highlighted card is edged in the focus colour.
 */
@Composable
fun GuideCard(
    icon: ImageVector? = null,
    iconTint: Color = FF.textDim,
    title: String? = null,
    body: String? = null,
    centered: Boolean = false,
    highlighted: Boolean = false,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // align only places the children inside the card; text alignment is set separately on each
    // Text.
    val align = if (centered) Alignment.CenterHorizontally else Alignment.Start
    // The first padding sits outside the background and border, leaving a 16 dp side margin around
    // the card, and the last padding is the card's inner space.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(FF.surface, RoundedCornerShape(14.dp))
            .border(
                if (highlighted) 1.5.dp else 1.dp,
                if (highlighted) FF.focus else FF.hairline,
                RoundedCornerShape(14.dp),
            )
            .padding(16.dp),
        horizontalAlignment = align,
    ) {
        // Left-aligned cards with an icon put a 22 dp icon in a row with the title. Centred cards,
        // or cards without an icon, stack a 40 dp icon above the title instead.
        if (icon != null && !centered) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(22.dp))
                if (title != null) {
                    Spacer(Modifier.width(10.dp))
                    Text(title, color = FF.text, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
        } else {
            if (icon != null) {
                Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(40.dp))
                Spacer(Modifier.height(10.dp))
            }
            if (title != null) {
                Text(
                    title, color = FF.text, fontSize = 16.sp, fontWeight = FontWeight.Medium,
                    textAlign = if (centered) TextAlign.Center else TextAlign.Start,
                )
            }
        }
        // The body and then the caller's content come last in either layout, so content always
        // sits below the body.
        if (body != null) {
            Spacer(Modifier.height(8.dp))
            Text(
                body,
                color = FF.textDim,
                fontSize = 13.sp,
                textAlign = if (centered) TextAlign.Center else TextAlign.Start,
                lineHeight = 20.sp,
            )
        }
        content()
    }
}

/** Monospace serial-ish line. */
@Composable
private fun Serial(text: String, size: Int = 22) {
    // size is in sp and defaults to 22; DoneStep passes 15 for a smaller line.
    Text(
        text, color = FF.text, fontSize = size.sp, fontFamily = FontFamily.Monospace,
        fontWeight = FontWeight.Medium, letterSpacing = 1.sp,
    )
}

/**
 * Inline progress row with a small PendingRing and dimmed text, shown while a connection or
 * reconnection is in progress.
 */
@Composable
private fun WorkingLine(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PendingRing(size = 16.dp)
        Spacer(Modifier.width(10.dp))
        Text(text, color = FF.textDim, fontSize = 14.sp)
    }
}

/**
 * First step: lists nearby coasters from flow.found, lets the user pick one and connects to it. A
 * coaster already bound to another account takes over the whole step.
 */
@Composable
private fun ConnectStep(flow: AddDeviceFlow) {
    // Remember the user's choice of candidate across recompositions.
    var picked by remember { mutableStateOf<BleDevice?>(null) }
    // busy comes from the phase and disables rescan, candidate taps and the connect button, so no
    // second scan or connect starts while one is running.
    val busy = flow.phase.busy
    val scanning = flow.phase == AddPhase.SCANNING

    // An already-bound coaster gets its own card with a button that resets the flow and scans again.
    if (flow.phase == AddPhase.BOUND) {
        // The card's title is the serial, or an empty string when the flow has none.
        GuideCard(
            Icons.Default.Lock, FF.amber,
            flow.serial ?: "",
            S.get(S.errCoasterBound),
        ) {
            Spacer(Modifier.height(14.dp))
            // reset runs before scan, so the new scan starts from a cleared flow rather than from
            // the bound result.
            OutlinedButton(
                onClick = { flow.reset(); flow.scan() },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(S.get(S.retry)) }
        }
        // The early return hides the candidate list and the connect button while the coaster is
        // bound, and the effects below are not started.
        return
    }

    GuideCard(
        Icons.Default.Bluetooth, FF.textDim,
        S.get(S.connectIntroTitle),
        S.get(S.connectIntro),
    )
    // The banner gets a settings or permission action only when the error comes from blocked
    // permissions; other errors show text only.
    flow.error?.let { err ->
        Banner(
            err, FF.alert,
            if (flow.permissionBlocked) bleSettingsAction(flow) else null,
        )
    }

    // Keyed on Unit, so this runs once each time ConnectStep enters the composition. It scans only
    // with an empty list, phase PICK and no error, so coming back to the step with results or an
    // error shown does not scan again.
    LaunchedEffect(Unit) {
        if (flow.found.isEmpty() && flow.phase == AddPhase.PICK && flow.error == null) {
            flow.scan()
        }
    }

    // Re-run whenever the scan list changes: keep the current pick if it is still listed, otherwise
    // adopt the only candidate, or `flow.device` if it is listed, or nothing.
    val foundSnapshot = flow.found
    // Examples: found [A] with nothing picked picks A. Found [A, B] with B picked keeps B. Found
    // [A, B], nothing picked and flow.device = A picks A. If the device is not listed, the pick
    // becomes null.
    LaunchedEffect(foundSnapshot) {
        val current = picked
        // Matching is by address, so a fresh scan entry for the same coaster keeps the selection
        // even if other fields such as RSSI changed.
        if (current != null && flow.found.any { it.address == current.address }) return@LaunchedEffect
        // singleOrNull is null for an empty list or for more than one entry, so auto-pick by count
        // happens only with exactly one candidate.
        picked = flow.found.singleOrNull()
            ?: flow.device?.takeIf { dev -> flow.found.any { it.address == dev.address } }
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
            // While scanning, a spinner takes the rescan button's place. With nothing found,
            // rescan is left to the retry button in the empty card below.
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

        // Three body states: the candidate list, a blank placeholder while the first scan has no
        // results yet, or the empty card with retry.
        if (flow.found.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                for (d in flow.found) {
                    // Selection is matched by address, so the highlight follows the picked coaster
                    // across list refreshes.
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
    // Enabled only when idle with a pick; the let in onClick still guards against picked being
    // null.
    Button(
        onClick = { picked?.let { flow.connect(it) } },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .height(48.dp),
        enabled = !busy && picked != null,
    ) { Text(S.get(S.connectThis), fontWeight = FontWeight.SemiBold) }
}

/**
 * One tappable candidate row: signal bars, name, a kind-and-signal caption, and a radio-style mark
 * for the selection.
 */
@Composable
private fun CoasterCandidate(
    device: BleDevice,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Number of signal bars derived from RSSI; 0 means no reading.
    val bars = when {
        // An RSSI of 0 counts as no reading. Examples: -58 gives 3 bars, -70 gives 2, -80 gives 1.
        device.rssi == 0 -> 0
        device.rssi >= -60 -> 3
        device.rssi >= -75 -> 2
        else -> 1
    }
    val shape = RoundedCornerShape(12.dp)
    // clip comes before clickable, so the press ripple stays inside the rounded shape; taps are
    // ignored while enabled is false.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(FF.surface, shape)
            .border(
                if (selected) 1.5.dp else 1.dp,
                if (selected) FF.focus else FF.hairline,
                shape,
            )
            .clip(shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Small signal-bars indicator.
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(FF.bg, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Bars are 10, 15 and 20 dp tall (5 + i * 5), bottom-aligned; bar i is lit when i
                // <= bars, so 2 bars lights the two shorter ones.
                for (i in 1..3) {
                    Box(
                        modifier = Modifier
                            .width(4.dp)
                            .height((5 + i * 5).dp)
                            .background(
                                if (i <= bars) FF.text else FF.textMute,
                                RoundedCornerShape(1.dp),
                            ),
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(device.name, color = FF.text, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(2.dp))
            // With no reading (bars 0) the caption is the kind alone. A weak signal (1 bar) turns
            // the caption amber.
            Text(
                S.get(S.coasterKind) + when (bars) {
                    3 -> " · ${S.get(S.signalStrong)}"
                    2 -> " · ${S.get(S.signalFair)}"
                    1 -> " · ${S.get(S.signalWeak)}"
                    else -> ""
                },
                color = if (bars == 1) FF.amber else FF.textDim,
                fontSize = 12.sp,
            )
        }
        if (selected) {
            Icon(
                Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = FF.focus,
            )
        } else {
            // Unselected rows show an empty ring the same 22 dp size as the check icon, so the row
            // layout does not shift when selection changes.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .border(1.5.dp, FF.textMute, RoundedCornerShape(11.dp)),
            )
        }
    }
}

/**
 * Second step: shows the serial and the result of the activation check, and offers payment, a
 * recheck or local-only use depending on the phase.
 */
@Composable
private fun ActivateStep(state: AppState, flow: AddDeviceFlow) {
    // A missing serial becomes an empty string, both for display and for the cashier call.
    val serial = flow.serial.orEmpty()
    val phase = flow.phase

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(FF.surface, RoundedCornerShape(14.dp))
            .border(1.dp, FF.hairline, RoundedCornerShape(14.dp))
            .padding(horizontal = 20.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(S.get(S.serialLabel), color = FF.textDim, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Serial(serial)

        Spacer(Modifier.height(28.dp))
        // A fixed 76 dp box keeps the text below from moving as the indicator switches between the
        // spinner and icons of 56 to 68 dp.
        Box(Modifier.size(76.dp), Alignment.Center) {
            // Any phase other than CHECKING, ACTIVE or INACTIVE is shown as a failed check.
            when (phase) {
                AddPhase.CHECKING -> CircularProgressIndicator(
                    Modifier.size(64.dp), color = FF.focus, strokeWidth = 4.dp,
                )
                AddPhase.ACTIVE -> Icon(
                    Icons.Default.CheckCircle, null, Modifier.size(68.dp), tint = FF.ok,
                )
                AddPhase.INACTIVE -> Icon(
                    Icons.Default.CloudOff, null, Modifier.size(56.dp), tint = FF.amber,
                )
                else -> Icon(
                    Icons.Default.ErrorOutline, null, Modifier.size(56.dp), tint = FF.alert,
                )
            }
        }
        Spacer(Modifier.height(16.dp))

        when (phase) {
            AddPhase.CHECKING -> Text(S.get(S.checkingActivation), color = FF.textDim, fontSize = 15.sp)
            AddPhase.ACTIVE -> Text(S.get(S.activatedOk), color = FF.text, fontSize = 17.sp, fontWeight = FontWeight.Medium)
            AddPhase.INACTIVE -> {
                Text(S.get(S.notActivatedTitle), color = FF.text, fontSize = 17.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
                Spacer(Modifier.height(10.dp))
                Text(S.get(S.notActivatedBody), color = FF.textDim, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
                Spacer(Modifier.height(20.dp))
                // A missing offer, price or display string, or a blank one, all fall back to the
                // plain activate label.
                val price = flow.offer?.price?.display?.takeIf { it.isNotBlank() }
                Button(
                    onClick = { state.openCashier(serial, CashierFrom.GUIDE) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                ) {
                    // The literal "%s" in the label text is replaced by the price display string;
                    // other format specifiers are not handled.
                    Text(
                        if (price != null) S.get(S.activateWithPrice).replace("%s", price)
                        else S.get(S.activate),
                        fontSize = 16.sp,
                    )
                }
                Spacer(Modifier.height(8.dp))
                // check() runs the activation check again; the phase then decides which of these
                // branches is shown.
                OutlinedButton(
                    onClick = { flow.check() },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(S.get(S.recheck)) }
                Spacer(Modifier.height(4.dp))
                // Local-only use leaves the add flow without activating.
                TextButton(onClick = { state.leaveAdd() }) { Text(S.get(S.localOnly)) }
            }
            else -> {
                // A rate-limited check and an unreachable one share the body text and actions;
                // only the title differs.
                Text(
                    S.get(if (flow.rateLimited) S.checkRateLimited else S.checkUnreachableTitle),
                    color = FF.text, fontSize = 17.sp, fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(10.dp))
                Text(S.get(S.checkUnreachableBody), color = FF.textDim, fontSize = 13.sp,
                    textAlign = TextAlign.Center, lineHeight = 20.sp)
                // The generic network error is already covered by the body text above.
                flow.error?.takeIf { it != S.get(S.networkError) }?.let {
                    Spacer(Modifier.height(4.dp))
                    Text(it, color = FF.textMute, fontSize = 11.sp, textAlign = TextAlign.Center)
                }
                Spacer(Modifier.height(20.dp))
                // In the failure branch, retry is the main button, and it runs the same check as
                // recheck above.
                Button(onClick = { flow.check() }, modifier = Modifier.fillMaxWidth().height(48.dp)) {
                    Text(S.get(S.retry), fontSize = 16.sp)
                }
                Spacer(Modifier.height(4.dp))
                TextButton(onClick = { state.leaveAdd() }) { Text(S.get(S.localOnly)) }
            }
        }
    }
}

// 配网步骤：序列号与激活状态行、按阶段切换的卡片，以及 Wi-Fi 表单。
@Composable
private fun WifiStep(state: AppState, flow: AddDeviceFlow) {
    // Wi-Fi 表单输入，交给 flow.submit。
    var ssid by remember { mutableStateOf("") }
    // Both fields live at step level, so they survive switching between the form and the
    // window-closed or reconnecting views, but are lost once the step leaves the composition.
    var password by remember { mutableStateOf("") }
    // A missing serial is shown as an empty line.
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
        // The activated mark depends only on activationConfirmed, not on the phase.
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
            // The method reference passes reconnect directly; there is no busy check, since this
            // branch is shown only in WINDOW_CLOSED.
            Button(onClick = flow::reconnect, modifier = Modifier.fillMaxWidth().height(48.dp)) {
                Text(S.get(S.reconnect))
            }
        }
        AddPhase.RECONNECTING -> WorkingLine(S.get(S.reconnecting))
        // 其余阶段共用表单。
        else -> {
            val working = flow.phase == AddPhase.WORKING
            // The progress card stays up after a run that finished or failed, so the user still
            // sees which sub-step got where.
            if (working || flow.subDone.isNotEmpty() || flow.subFailed != null) SubProgress(flow)

            // Errors here show text only, with no banner action.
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
            // The form is disabled while a submit is working, so the values cannot change mid-run.
            Section(S.get(S.wifiNetworks)) {
                WifiCredentialsForm(flow.nets, ssid, { ssid = it }, password, { password = it }, !working)
            }
            // Only the SSID must be non-blank; an empty password is submitted as is.
            val canSubmit = !working && ssid.isNotBlank()
            Button(
                onClick = { flow.submit(ssid, password) },
                enabled = canSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .height(48.dp),
            ) { Text(S.get(S.wifiAndBind)) }
        }
    }
}

/**
 * Shows the three submit sub-steps (write, join, bind) from flow.subAt, subDone and subFailed. The
 * icon checks active, then done, then failed, while the label colour checks active, then failed,
 * then done, so a step that is both done and failed shows a check with an alert-coloured label.
 */
@Composable
private fun SubProgress(flow: AddDeviceFlow) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(FF.surface, RoundedCornerShape(14.dp))
            .border(1.dp, FF.hairline, RoundedCornerShape(14.dp))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        listOf(
            SubStep.WRITE to S.subWrite,
            SubStep.JOIN to S.subJoin,
            SubStep.BIND to S.subBind,
        ).forEach { (step, label) ->
            val active = flow.subAt == step
            val done = step in flow.subDone
            val failed = flow.subFailed == step
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(34.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) {
                    when {
                        active -> PendingRing(16.dp)
                        done -> Icon(
                            Icons.Default.CheckCircle, null,
                            Modifier.size(18.dp), tint = FF.ok,
                        )
                        failed -> Icon(
                            Icons.Default.ErrorOutline, null,
                            Modifier.size(18.dp), tint = FF.alert,
                        )
                        else -> Box(
                            Modifier
                                .size(14.dp)
                                .border(1.5.dp, FF.textMute, CircleShape),
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                Text(
                    S.get(label),
                    color = when {
                        active -> FF.text
                        failed -> FF.alert
                        done -> FF.textDim
                        else -> FF.textMute
                    },
                    fontSize = 14.sp,
                    fontWeight = if (active) FontWeight.Medium else FontWeight.Normal,
                )
            }
            // The extra hint line appears only while the WRITE sub-step is active.
            if (active && step == SubStep.WRITE) {
                Text(
                    S.get(S.subJoinSlow),
                    color = FF.textMute, fontSize = 11.sp,
                    modifier = Modifier.padding(start = 32.dp, bottom = 4.dp),
                )
            }
        }
    }
}

// Final step of the add-device guide: lets the user name the new device and finish.
@Composable
private fun DoneStep(state: AppState, flow: AddDeviceFlow) {
    // Keyed on the serial: the name starts from boundName and is reset only when the serial
    // changes, so later boundName updates for the same serial do not overwrite what the user
    // typed.
    val name = remember(flow.serial) { mutableStateOf(flow.boundName) }
    // No icon, title or body is passed, so the card shows only this content, centred and edged in
    // the focus colour.
    GuideCard(centered = true, highlighted = true) {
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
        // A missing serial shows as an empty line, at 15 sp rather than the default 22.
        Serial(flow.serial ?: "", 15)
        Spacer(Modifier.height(20.dp))
        OutlinedTextField(
            name.value,
            { name.value = it },
            Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text(S.get(S.deviceName)) }
        )
        Spacer(Modifier.height(16.dp))
        // The current text is passed to finishAdd as is; this screen does not check whether it is
        // blank.
        Button(
            { state.finishAdd(name.value) },
            modifier = Modifier.fillMaxWidth().height(48.dp)
        ) { Text(S.get(S.openDevice)) }
    }
}
