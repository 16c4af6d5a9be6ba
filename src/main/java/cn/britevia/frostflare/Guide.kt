package cn.britevia.frostflare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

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
        // remember(state) keeps one callback instance while state is unchanged, so TopBar is not
        // handed a new lambda on every recomposition.
        val leaveAdd = remember(state) { { state.leaveAdd() } }
        TopBar(S.get(S.addTitle), leaveAdd)
        GuideHeader(flow.step)

        // Only this inner column scrolls, so the top bar and step header stay in place.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Resume.count // the value is not used; only the read matters
            // An unavailable radio replaces the step content.
            val unavailable = flow.ble.unavailable
            if (unavailable != null) {
                Banner(S.get(unavailable), FF.amber, bleSettingsAction())
            } else {
                when (flow.step) {
                    GuideStep.CONNECT -> ConnectStep(flow)
                    GuideStep.ACTIVATE -> ActivateStep(state, flow)
                    GuideStep.WIFI -> WifiStep(state, flow)
                    GuideStep.DONE -> DoneStep(state, flow)
                }
                // The bottom spacer follows step content only; the banner gets none.
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

/**
 * CONNECT step — the scanned device plus a connecting / network-error status
 * line when one applies.
 */
@Composable
private fun ConnectStep(flow: AddDeviceFlow) {
    val connect = flow.connect
    // Connecting takes precedence over an earlier failure. A failure without a message shows no
    // status line.
    val note = when {
        flow.connection is ConnectionState.Connecting -> text(connectingToCloud)
        connect is Loadable.Failed && connect.message != null ->
            text(protoNetworkError, connect.message)
        else -> null
    }
    Spacer(Modifier.height(12.dp))
    ConnectCard(flow.device.rememberName())
    if (note != null) StatusText(note)
}
