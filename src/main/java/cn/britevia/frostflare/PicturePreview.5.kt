package cn.britevia.frostflare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.Gradient
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.OpenWith
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun OverlayEditor(
    l: CustomLayout,
    onChange: (CustomLayout) -> Unit,
    showBackgrounds: Boolean = false,
    preview: AppState.WeatherPreview = AppState.WeatherPreview.LIVE,
    note: String = "",
    onNoteClick: (() -> Unit)? = null
) {
    // Drag hint row; the button is only enabled once an element was moved or resized.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Default.OpenWith,
            null,
            tint = FF.textMute,
            modifier = Modifier.size(14.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            S.get(S.dragHint),
            modifier = Modifier.weight(1f),
            color = FF.textMute,
            fontSize = 11.sp
        )
        // Every handler in this editor mutates l in place and then passes that same instance to
        // onChange, so the caller never receives a new object to compare against the old one.
        TextButton(
            onClick = {
                l.onBackButton()
                onChange(l)
            },
            enabled = l.positioned || l.sized
        ) {
            Text(S.get(S.back))
        }
    }
    // The background tiles are opt-in; callers that leave showBackgrounds at its default get only
    // the drag row and the three element rows.
    if (showBackgrounds) {
        Spacer(Modifier.height(8.dp))
        Text(S.get(S.overlayBg), color = FF.text, fontSize = 15.sp)
        Spacer(Modifier.height(6.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // BG_NAMES is read at the same index as BGS, so both lists must keep the same length
            // and order; a shorter BG_NAMES throws IndexOutOfBoundsException. Any background id
            // other than the three listed gets the generic image icon.
            CustomLayout.BGS.forEachIndexed { i, bg ->
                val icon = when (bg) {
                    "black" -> Icons.Default.Contrast
                    "gradient" -> Icons.Default.Gradient
                    "stars" -> Icons.Default.AutoAwesome
                    else -> Icons.Default.Image
                }
                Tile(
                    icon,
                    S.get(CustomLayout.BG_NAMES[i]),
                    l.bg == bg,
                    true,
                    Modifier.weight(1f),
                    compact = true
                ) {
                    l.setBackground(bg)
                    onChange(l)
                }
            }
        }
    }

    Spacer(Modifier.height(8.dp))
    OverlayRow(
        S.get(S.overlayTime),
        l.time,
        l.timeColor,
        l.scale(Elem.TIME),
        { l.setTime(it); onChange(l) },
        { l.setTimeColor(it); onChange(l) },
        { l.setScale(Elem.TIME, it); onChange(l) }
    )
    OverlayRow(
        S.get(S.overlayDate),
        l.date,
        l.dateColor,
        l.scale(Elem.DATE),
        { l.setDate(it); onChange(l) },
        { l.setDateColor(it); onChange(l) },
        { l.setScale(Elem.DATE, it); onChange(l) }
    )
    OverlayRow(
        S.get(S.overlayWeather),
        l.weather,
        l.weatherColor,
        l.scale(Elem.WEATHER),
        { checked ->
            l.setWeather(checked)
            onChange(l)
        },
        { l.setWeatherColor(it); onChange(l) },
        { l.setScale(Elem.WEATHER, it); onChange(l) },
        S.get(S.overlayWeatherColor)
    )
    // The sample note only appears while the weather element is on, so switching weather off
    // removes it.
    if (l.weather) {
        WeatherSampleNote(preview, note, onNoteClick)
    }
}
