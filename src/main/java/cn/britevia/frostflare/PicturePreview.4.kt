package cn.britevia.frostflare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ---------------------------------------------------------------------------
// Picture preview page (图片预览) + the overlay editor (叠加层自定义编辑器) inside it.
// ---------------------------------------------------------------------------

/** The picture preview page: top bar, the coaster render, info and market lines, the overlay editor
 *  when previewing for a device, and the bottom action row. */
@Composable
fun PictureScreen(state: AppState) {
    val previewLayoutOnly = state.previewLayoutOnly
    val preview = state.preview
    // With no picture loaded, the page only makes sense in layout-only mode; otherwise it closes
    // itself and draws nothing. Below this point, preview can still be null, but only when
    // previewLayoutOnly is set.
    if (preview == null && !previewLayoutOnly) { state.closePreview(); return }
    val inDevCtx = state.previewForDevice
    val device = state.device
    val w = state.previewWeather
    // A fallback reading lets the panel render before any weather has arrived.
    val now = w?.now ?: WeatherNow(21, 0)
    // The weather city wins only when it is non-blank. Otherwise the device city is used, up to
    // its first '@', so "abc@x" gives "abc". The result is empty when neither is available.
    val city = (w?.city?.takeIf { it.isNotBlank() }
        ?: device?.city?.substringBefore('@')).orEmpty()
    var confirmDelete by remember { mutableStateOf(false) }
    var renameOpen by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        val title = when {
            previewLayoutOnly ->
                S.get(S.customStyle)
            inDevCtx -> S.get(S.picPreviewTitle)
            else -> preview?.name?.takeIf { it.isNotBlank() } ?: S.get(S.picPreviewTitle)
        }
        // The top bar and the back button share this close action.
        val picClose = { state.closePreview() }
        val picRename = { renameOpen = true }
        // Rename is offered only for a real library picture, never in device context or
        // layout-only mode.
        TopBar(title, picClose, if (inDevCtx || preview == null) null else picRename, Icons.Default.Edit)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
            val picLayout: (CustomLayout) -> Unit = { l -> state.customLayout = l }
            val picKap = device?.state
            CoasterPanel(state.previewFrames, state.previewDelays, preview?.let { state.thumbs[it.id] },
                if (state.previewForDevice) state.customLayout else preview?.layout, now, city,
                sunrise = w?.sunrise, sunset = w?.sunset,
                plateTint = if (picKap != null && picKap.plateC != null) FF.ramp(picKap.plateC, picKap.tMin, picKap.tMax) else Color(0xFF2ED8FF),
                bgLabel = S.get(S.bgUseStored),
                interactiveLayout = if (state.previewForDevice) picLayout else null)
            // Loading indicator or picture info, then market status and hints.
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                if (state.previewLoading) {
                    CircularProgressIndicator(Modifier.size(12.dp), strokeWidth = 1.5.dp)
                    Spacer(Modifier.width(6.dp))
                    Text(S.get(S.picLoadingFull), color = FF.textMute, fontSize = 11.sp)
                } else if (preview != null) {
                    Text(pictureInfo(preview), color = FF.textMute, fontSize = 11.sp)
                }
            }
            if (!state.previewForDevice && preview != null) {
                val sh = state.market.shareOf(preview.id)
                if (sh != null) {
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        // A reason is shown only for an inactive share that has a non-blank
                        // reason.
                        Chip(S.get(statusLabel(sh.status)), statusTone(sh.status)); val rr = sh.reason?.takeIf { it.isNotBlank() && !sh.active }
                        if (rr != null) { Spacer(Modifier.width(8.dp)); Text(S.get(S.reasonLabel).replace("%s", rr), color = FF.textDim, fontSize = 12.sp) }
                    }
                }
                if (preview.fromMarket) { Spacer(Modifier.height(10.dp)); Text(S.get(S.notYoursHint), color = FF.textMute, fontSize = 12.sp) }
                Spacer(Modifier.height(10.dp))
                Text(S.get(S.libraryHint),
                    color = FF.textMute, fontSize = 11.sp)
            }
            if (state.previewForDevice) {
                Spacer(Modifier.height(4.dp))
                Text(S.get(if (previewLayoutOnly) S.customStyleHintLong else S.overlayHintSend),
                    color = FF.textDim, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                OverlayEditor(state.customLayout, picLayout, editable = true, weatherPreview = state.weatherPreview,
                    deviceName = device?.name?.takeIf { it.isNotBlank() } ?: device?.sn.orEmpty(),
                    onOpenSettings = { state.openCitySettings() })
            }
        }
        // Bottom action row, outside the scroll: back | send in device context,
        // otherwise edit overlay | delete | share.
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            if (state.previewForDevice) { // device context: back | send
                OutlinedButton(onClick = picClose, modifier = Modifier.weight(1f)) { Text(S.get(S.goBack)) }
                // Sending needs a known, online device and no picture operation already in
                // progress. The busy spinner reuses the same pictureBusy check.
                Button(onClick = { state.sendPreview() }, modifier = Modifier.weight(1f), enabled = device != null && device.online && state.pictureBusy == null) {
                    if (state.pictureBusy != null) { CircularProgressIndicator(Modifier.size(14.dp), color = FF.text, strokeWidth = 2.dp); Spacer(Modifier.width(6.dp)) }
                    Text(S.get(S.sendToCoaster))
                }
            } else {
                OutlinedButton(onClick = { preview?.let { state.openOverlayForImage(it) } }, enabled = preview != null, modifier = Modifier.weight(1f)) { Text(S.get(S.editOverlay)) }
                OutlinedButton(onClick = { confirmDelete = true }, modifier = Modifier.weight(1f)) { Text(S.get(S.deletePicture)) }
                // Pictures taken from the market cannot be re-shared.
                Button(onClick = { preview?.let { state.market.openShare(it) } }, enabled = preview != null && !preview.fromMarket, modifier = Modifier.weight(1f)) {
                    Text(S.get(S.shareToMarket))
                }
            }
        }
    }
    // Rename dialog, prefilled with the current name.
    if (renameOpen && preview != null) {
        NameDialog(title = S.get(S.renameTitle), initial = preview.name, confirmLabel = S.get(S.save),
            onDismiss = { renameOpen = false },
            onConfirm = { renameOpen = false; state.renamePicture(preview, it) })
    }
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false }, containerColor = FF.surface,
            text = { Text(S.get(S.deleteConfirm)) },
            confirmButton = { TextButton(onClick = { confirmDelete = false; state.deletePreviewed() }) { Text(S.get(S.delete), color = FF.text) } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
}

/** Type · size in KB · added date — the provenance line under the picture. */
fun pictureInfo(img: LibraryImage): String {
    val type = if (img.animated) S.get(S.picFrames).replace("%d", img.frames.toString())
    else S.get(S.picStill)
    // Rounds to the nearest KB rather than truncating. For example, 1536 bytes gives
    // (1536+512)/1024 = 2 KB, while 1535 bytes gives 1 KB.
    val size = "${(img.bytes + 512) / 1024} KB"
    // createdAt is in seconds, and a value of zero or less means it is unknown, so the date part
    // is left out.
    if (img.createdAt <= 0L) return "$type · $size"
    // localParts is given milliseconds, hence the multiplication by 1000.
    val parts = localParts(img.createdAt * 1000)
    // Month and day are zero-padded to two digits, so month 3 shows as 03.
    val date = "${parts[0]}-${parts[1].toString().padStart(2, '0')}-${parts[2].toString().padStart(2, '0')}"
    return "$type · $size · " + S.get(S.picAdded).replace("%s", date)
}
