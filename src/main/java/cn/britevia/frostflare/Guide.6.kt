package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * When disabled, only clicks are blocked; the row looks the same.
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
        // Zero must be tested first: it would otherwise pass the -60 check and show three bars.
        device.rssi == 0 -> 0
        // Ranges: -60 and stronger give 3 bars, -61 to -75 give 2, anything weaker gives 1; for
        // example, -70 shows 2 bars.
        device.rssi >= -60 -> 3
        device.rssi >= -75 -> 2
        else -> 1
    }
    val shape = RoundedCornerShape(12.dp)
    // The clip comes before clickable, so the press ripple stays inside the rounded shape.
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
                for (i in 1..3) {
                    // The bars are 10, 15 and 20 dp tall. Those up to `bars` are filled and the
                    // rest are muted, so 0 bars leaves all three muted.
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
            // With no reading the signal suffix is dropped. A weak signal turns the whole line
            // amber.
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
            // An empty ring the same size as the check icon keeps the text column's width equal in
            // both states.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .border(1.5.dp, FF.textMute, RoundedCornerShape(11.dp)),
            )
        }
    }
}
