package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows one row per sub-step with an icon and label, driven by the flow's current, completed and
 * failed sub-steps.
 */
@Composable
private fun SubProgress(flow: AddDeviceFlow) {
    // The first padding sits outside the background and border, acting as a margin. The second
    // insets the rows inside the card.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(FF.surface, RoundedCornerShape(14.dp))
            .border(1.dp, FF.hairline, RoundedCornerShape(14.dp))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        // The list order fixes the on-screen order of the rows.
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
                    // The first match wins. A step that is current shows the spinner even if it is
                    // also in subDone or is subFailed.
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
                // The 20dp icon box plus this 12dp gap gives the 32dp start indent used by the
                // hint text below.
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
            // The hint appears only under the WRITE row, and only while that step is current.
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
