package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Overlay editor callbacks: each hands an updated CustomLayout to onLayoutChange ──

private fun applyDefaultSizes(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout) =
    onLayoutChange(layout.autoPositions().defaultSizes())

private fun setLabel(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: String) =
    onLayoutChange(layout.copy(showLabel = v))

private fun setFlagA(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Boolean) =
    onLayoutChange(layout.copy(showRoute = v))

private fun setCountA(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Int) =
    onLayoutChange(layout.copy(routeLabelMaxChars = v))

/**
 * withScale targets one element by Elem, while the count setters copy a single field; no range is
 * checked here.
 */
private fun scaleTime(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Int) =
    onLayoutChange(layout.withScale(Elem.TIME, v))

private fun setFlagB(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Boolean) =
    onLayoutChange(layout.copy(showTimestamp = v))

private fun setCountB(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Int) =
    onLayoutChange(layout.copy(timestampMaxChars = v))

private fun scaleDate(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Int) =
    onLayoutChange(layout.withScale(Elem.DATE, v))

private fun setFlagC(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Boolean) =
    onLayoutChange(layout.copy(showWeather = v))

private fun setCountC(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Int) =
    onLayoutChange(layout.copy(weatherMaxChars = v))

private fun scaleWeather(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Int) =
    onLayoutChange(layout.withScale(Elem.WEATHER, v))

// ── Weather section status line, chosen by the current weather preview phase. ──

@Composable
private fun WeatherSampleNote(
    phase: AppState.WeatherPreview,
    coasterName: String,
    onSetCity: (() -> Unit)?,
) {
    when (phase) {
        // These phases add nothing below the section; only the three other phases show a status
        // line.
        AppState.WeatherPreview.LIVE, AppState.WeatherPreview.LOADING -> Unit
        AppState.WeatherPreview.NO_CITY ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .background(FF.amber.copy(alpha = 0.10f), RoundedCornerShape(14.dp))
                    .border(1.dp, FF.amber.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The null content description leaves the icon unlabelled; the title text beside
                // it carries the meaning.
                Icon(Icons.Default.LocationOff, null, Modifier.size(22.dp), tint = FF.amber)
                Spacer(Modifier.width(12.dp))
                // weight(1f) measures this column after the icon and button, so long text wraps
                // within the leftover width instead of pushing the button off the row.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        S.get(S.weatherNoCityTitle),
                        color = FF.amber,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(Modifier.height(2.dp))
                    // String.replace swaps every "%s" for coasterName rather than formatting, so a
                    // body text without "%s" simply omits the name.
                    Text(
                        S.get(S.weatherNoCityBody).replace("%s", coasterName),
                        color = FF.textDim,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    )
                }
                // A null callback drops both the button and its spacer, leaving only the icon and
                // text.
                if (onSetCity != null) {
                    Spacer(Modifier.width(10.dp))
                    Button(
                        onSetCity,
                        contentPadding = PaddingValues(horizontal = 14.dp),
                    ) {
                        Text(S.get(S.wxSetCity))
                    }
                }
            }
        AppState.WeatherPreview.UNAVAILABLE ->
            Text(
                S.get(S.weatherUnavailable),
                color = FF.textDim,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        // NO_COASTER gets a smaller, muted hint than UNAVAILABLE (11 sp against 12 sp), with the
        // same 6 dp top gap.
        AppState.WeatherPreview.NO_COASTER ->
            Text(
                S.get(S.weatherSampleOnly),
                color = FF.textMute,
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
    }
}
