package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows the activation check for the serial being added. Depending on flow.phase, it offers
 * payment, a recheck, a retry or leaving.
 */
@Composable
private fun ActivateStep(state: AppState, flow: AddDeviceFlow) {
    // A missing serial becomes an empty string. The same value is shown and passed to the cashier.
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
        // The box is fixed at 76dp so that the spinner (64dp) and the icons (68dp or 56dp) all
        // fit, and the text below does not shift when the phase changes.
        Box(Modifier.size(76.dp), Alignment.Center) {
            // Any phase other than the three listed gets the error icon.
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

        // Any phase other than the three listed gets the failed-check layout.
        when (phase) {
            AddPhase.CHECKING -> Text(S.get(S.checkingActivation), color = FF.textDim, fontSize = 15.sp)
            AddPhase.ACTIVE -> Text(S.get(S.activatedOk), color = FF.text, fontSize = 17.sp, fontWeight = FontWeight.Medium)
            AddPhase.INACTIVE -> {
                Text(S.get(S.notActivatedTitle), color = FF.text, fontSize = 17.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
                Spacer(Modifier.height(10.dp))
                Text(S.get(S.notActivatedBody), color = FF.textDim, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
                Spacer(Modifier.height(20.dp))
                // A blank price counts as missing, so the button falls back to the plain activate
                // label rather than showing an empty price.
                val price = flow.offer?.price?.display?.takeIf { it.isNotBlank() }
                Button(
                    onClick = { state.openCashier(serial, CashierFrom.GUIDE) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                ) {
                    // Every literal "%s" in the localized template is replaced with the price.
                    // With a price of "9.90", "Activate %s" becomes "Activate 9.90".
                    Text(
                        if (price != null) S.get(S.activateWithPrice).replace("%s", price)
                        else S.get(S.activate),
                        fontSize = 16.sp,
                    )
                }
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = { flow.check() },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(S.get(S.recheckStatus)) }
                Spacer(Modifier.height(4.dp))
                TextButton(onClick = { state.leaveAdd() }) { Text(S.get(S.later)) }
            }
            else -> {
                // A rate-limited check gets its own title but shares the unreachable body text and
                // the retry button.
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
                Button(onClick = { flow.check() }, modifier = Modifier.fillMaxWidth().height(48.dp)) {
                    Text(S.get(S.retryCheck), fontSize = 16.sp)
                }
                Spacer(Modifier.height(4.dp))
                TextButton(onClick = { state.leaveAdd() }) { Text(S.get(S.later)) }
            }
        }
    }
}
