package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Draws one numbered step marker in three states: done, current, and upcoming.
@Composable
private fun StepDot(index: Int, current: Int) {
    // One size for all three states, so the row does not shift as the current step moves.
    val size = 26.dp
    // Indices are zero-based: with current = 2, steps 0 and 1 show a check, step 2 is filled, and
    // later steps stay outlined.
    if (index < current) {
        Box(
            Modifier
                .size(size)
                .background(FF.focus.copy(alpha = 0.16f), CircleShape)
                .border(1.5.dp, FF.focus, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description means accessibility services skip the check mark.
            Icon(Icons.Default.Check, null, modifier = Modifier.size(15.dp), tint = FF.focus)
        }
    } else if (index == current) {
        Box(
            Modifier
                .size(size)
                .background(FF.focus, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Shown one-based, so index 0 reads as 1.
            Text(
                "${index + 1}",
                color = FF.bg,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    } else {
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
