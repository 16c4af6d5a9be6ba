package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * One overlay setting: a switch, and while it is on, a colour picker and a size slider. All state
 * is held by the caller and passed back through the callbacks.
 */
@Composable
private fun OverlayRow(
    label: String, checked: Boolean,
    selectedIndex: Int, level: Int,
    onCheckedChange: (Boolean) -> Unit,
    onColorSelect: (Int) -> Unit,
    onLevelChange: (Int) -> Unit,
    hint: String? = null) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = FF.text, fontSize = 15.sp,
                modifier = Modifier.weight(1f))
            Switch(checked = checked, onCheckedChange = onCheckedChange)
        }
        if (checked) {
            if (hint != null) {
                Text(hint, color = FF.textMute, fontSize = 11.sp)
            }
            // Scrolls sideways so every swatch stays reachable when they don't fit the width.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top) {
                // COLORS and NAMES are read by the same index, so NAMES needs at least as many
                // entries. If selectedIndex matches no index, no swatch is highlighted.
                CustomLayout.COLORS.forEachIndexed { i, c ->
                    val selected = i == selectedIndex
                    // Clipping before clickable keeps the ripple inside the rounded corners.
                    // Padding after clickable makes the padded area part of the tap target.
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onColorSelect(i) }
                            .padding(4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .background(Color(c), CircleShape)
                                .border(
                                    width = if (selected) 2.5.dp else 1.dp,
                                    color = if (selected) FF.focus else FF.hairline,
                                    shape = CircleShape)
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(S.get(CustomLayout.NAMES[i]),
                            color = if (selected) FF.focus else FF.textDim,
                            fontSize = 11.sp)
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically) {
                Text(S.get(S.overlaySize),
                    color = FF.textMute, fontSize = 12.sp)
                // steps = 15 gives 17 stops over 60..140, i.e. every 5 (60, 65, ..., 140).
                // roundToInt turns the float into an exact whole percent.
                Slider(
                    value = level.toFloat(),
                    onValueChange = { onLevelChange(it.roundToInt()) },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    valueRange = 60f..140f,
                    steps = 15)
                // The fixed width keeps the slider from resizing as the label goes from "60%" to
                // "140%".
                Text("$level%", color = FF.textDim, fontSize = 12.sp,
                    modifier = Modifier.width(40.dp))
            }
        }
    }
}
