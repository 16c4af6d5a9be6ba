package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every argument is optional, so calling with none draws an empty bordered card.
 */
@Composable
fun GuideCard(
    icon: ImageVector? = null,
    iconTint: Color = FF.textDim,
    title: String? = null,
    body: String? = null,
    centered: Boolean = false,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // This alignment also applies to caller content, which renders last.
    val align = if (centered) Alignment.CenterHorizontally else Alignment.Start
    // Modifier order matters: the first padding is an outer margin outside the surface and border,
    // and the last padding insets the content inside the border.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(FF.surface, RoundedCornerShape(14.dp))
            .border(1.dp, FF.hairline, RoundedCornerShape(14.dp))
            .padding(16.dp),
        horizontalAlignment = align,
    ) {
        // Left-aligned cards put a small icon inline with the title. Centered cards stack a larger
        // icon above the title. A non-centered card without an icon also takes the stacked branch,
        // where only the title shows.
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
        if (body != null) {
            // This gap is added even when there is no icon or title, so a body-only card starts
            // 8dp lower.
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
    Text(
        text, color = FF.text, fontSize = size.sp, fontFamily = FontFamily.Monospace,
        fontWeight = FontWeight.Medium, letterSpacing = 1.sp,
    )
}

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
