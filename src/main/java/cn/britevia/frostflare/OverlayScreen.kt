package cn.britevia.frostflare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The layout editor for an overlay, opened for a new list (`AppState.OverlayFor.New`), a saved picture
 * (`.Image`) or a listed item (`.Listing`). A live time/weather preview ([CoasterPanel]) is shown above the
 * tile editor ([OverlayEditor]); both edit the same layout.
 */
@Composable
fun OverlayScreen(state: AppState) {
    // Returning here skips the whole layout, so everything below can rely on a non-null target.
    val target = state.overlayFor ?: run {
        // Nothing to edit: back out.
        state.closeOverlay()
        return
    }
    // Preview weather, falling back to a fixed 21° when none is known.
    val snap = state.previewWeather
    val previewNow = snap?.now ?: WeatherNow(21, 0)
    // A blank device name falls back to its sn; with no device this is empty.
    val deviceName = state.device?.let { it.name.ifBlank { it.sn } }.orEmpty()
    // A non-blank preview city wins; otherwise the device city is cut at its first '@', so
    // "abc@def" shows "abc". With neither, this is empty.
    val cityText = snap?.city?.takeIf { it.isNotBlank() } ?: state.device?.city?.substringBefore('@').orEmpty()
    val isNew = target is AppState.OverlayFor.New
    // Editing a saved picture or listing puts its name after the edit label in the title.
    val (title, hint) = when (target) {
        is AppState.OverlayFor.New -> {
            S.get(S.overlayTitleNew) to S.get(S.overlayHintNew)
        }
        is AppState.OverlayFor.Image -> {
            "${S.get(S.editOverlay)} · ${target.img.name}" to S.get(S.overlayHintImage)
        }
        is AppState.OverlayFor.Listing -> {
            "${S.get(S.editOverlay)} · ${target.listing.title}" to S.get(S.overlayHintListing)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(title, onBack = { state.closeOverlay() })

        // The weight(1f) lets this column take only the height left after the top bar and button
        // row, so it scrolls while the Save/Cancel row stays pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // Progress of any running picture work.
            PictureBusy(state)

            // Live time/weather preview over the chosen background.
            CoasterPanel(
                frames = state.overlayFrames,
                delays = state.overlayDelays,
                fallback = state.overlayFallback,
                layout = state.overlayLayout,
                weather = previewNow,
                city = cityText,
                sunrise = snap?.sunrise,
                sunset = snap?.sunset,
                accent = FF.frost,
                onLayout = { state.overlayLayout = it },
            )
            Spacer(Modifier.height(6.dp))
            Text(hint, color = FF.textDim, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))

            // Tile editor for the same layout.
            OverlayEditor(
                layout = state.overlayLayout,
                onLayoutChange = { state.overlayLayout = it },
                weatherPreview = state.weatherPreview,
                deviceName = deviceName,
                onManageCity = { state.openCitySettings() },
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedButton(onClick = { state.closeOverlay() }, modifier = Modifier.weight(1f)) { Text(S.get(S.cancel)) }
            // Saving stays disabled while pictureBusy is non-null, so a save cannot start during
            // running picture work.
            Button(onClick = { state.saveOverlay() }, modifier = Modifier.weight(1f), enabled = state.pictureBusy == null) { Text(S.get(S.save)) }
        }
    }

    // For a new list, ask for a name (prefilled with a default) before saving.
    if (state.overlayNaming && isNew) {
        // The cast holds because isNew is true only when target is OverlayFor.New.
        val built = (target as AppState.OverlayFor.New).built
        NameDialog(
            title = S.get(S.nameTitle),
            initial = state.defaultNameFor(built.animated),
            confirmLabel = S.get(S.save),
            hint = S.get(S.nameHint),
            onDismiss = { state.overlayNaming = false },
            onConfirm = { state.saveOverlay(it) },
        )
    }
}
