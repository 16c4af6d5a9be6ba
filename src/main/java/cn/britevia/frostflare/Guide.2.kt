package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Step indicator: one column per step, each with connector lines around a dot and a label below.
@Composable
fun GuideHeader(step: GuideStep) {
    // Each entry is matched to a step by position, so this order must follow the declaration order
    // of GuideStep.
    val steps = listOf(
        S.guideConnect,
        S.guideActivate,
        S.guideWifi,
        S.guideDone,
    )
    // If the ordinal is past the last entry, every step is drawn as completed and none as current.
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
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(2.dp)
                            .background(
                                when {
                                    // The outer halves stay transparent but keep their weight, so
                                    // every dot stays centred in its column.
                                    index == 0 -> Color.Transparent
                                    // A left half lights once its own step is reached; the right
                                    // half of the previous column lights under the same condition.
                                    // For example, with current 2, the connectors from step 0 to
                                    // step 2 are lit and the one after step 2 stays hairline.
                                    index <= current -> FF.focus
                                    else -> FF.hairline
                                },
                            ),
                    )
                    StepDot(index = index, current = step.ordinal)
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
                Text(
                    text = S.get(key),
                    color = when {
                        // Past steps are dimmed, future steps muted, and only the current step is
                        // emphasized.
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
