/*
 * Shows one market listing taken from market.detail: a panel-shaped thumbnail, a section of facts
 * and a bottom action row. The main button depends on three things, checked in order: whether the
 * listing is mine, whether the screen was reached from PICK, and whether the picture is already in
 * the library. Reporting is driven by market.reporting. The Report button sets it, and
 * ReportDialog shows while it is non-null. dayText turns a seconds timestamp into the date shown
 * among the facts.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** LISTING: one market picture with its facts; add it, use it on the coaster (from PICK), or report it. */
@Composable
fun ListingScreen(state: AppState) {
    val market = state.market
    // With no listing loaded, the screen draws nothing at all, not even the top bar.
    val l = market.detail ?: return
    Column(Modifier.fillMaxSize()) {
        TopBar(l.title, onBack = { state.closeListing() })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Column(Modifier.padding(16.dp)) {
                // The aspect ratio is the coaster panel's width over its height, so the picture is
                // framed as the panel will show it.
                ListingThumb(market, l, Modifier.fillMaxWidth().aspectRatio(PanelGeo.W / PanelGeo.H))
                // The motion hint appears only for animated listings.
                if (l.animated) { Spacer(Modifier.height(6.dp)); Hint(S.get(S.animNoMotion)) }
                Spacer(Modifier.height(8.dp))
                Text(l.byWhom, color = FF.textDim, fontSize = 13.sp)
            }
            Section(S.get(S.listingInfoTitle)) {
                // If the meta has no category with this id, the raw id is shown instead.
                Fact(S.get(S.shareCategory), market.meta.category(l.category)?.label ?: l.category)
                Fact(S.get(S.listingKind), if (l.animated) S.get(S.picFrames).replace("%d", "${l.frames}") else S.get(S.picStill))
                // Rounds bytes to the nearest KB. 1536 bytes gives (1536 + 512) / 1024 = 2, and
                // anything under 512 bytes shows as 0 KB.
                Fact(S.get(S.listingSize), "${(l.bytes + 512) / 1024} KB")
                // The date row is left out when the listing has no publish time.
                l.publishedAt?.let { Fact(S.get(S.listingDate), dayText(it)) }
                Text(S.get(S.addsN).replace("%d", "${l.adds}"), color = FF.textDim, fontSize = 13.sp)
            }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Only other people's listings can be reported. The button stores this listing in
            // market.reporting, which opens the dialog below.
            if (!l.mine) OutlinedButton(onClick = { market.reporting = l }, modifier = Modifier.weight(1f)) { Text(S.get(S.report)) }
            // The id stays in market.adding while an add is running, which disables the add and
            // use buttons in the meantime.
            val busy = l.id in market.adding
            // Order matters here: my own listing gets no main button, and a picker entry wins over
            // the already-in-library case.
            when {
                l.mine -> {}
                // From the picker: add (or take the copy already there) and open its preview for the coaster.
                state.listingBack == Route.PICK -> Button(onClick = { state.useFromMarket(l) }, enabled = !busy, modifier = Modifier.weight(1f)) {
                    Text(S.get(if (l.inLibrary) S.useThisPicture else S.addToLibrary))
                }
                // Switches the gallery to MINE before closing, so the library tab is the one
                // selected afterwards.
                l.inLibrary -> Button(onClick = { state.galleryTab = GalleryTab.MINE; state.closeListing() }, modifier = Modifier.weight(1f)) {
                    Text(S.get(S.viewInLibrary))
                }
                else -> Button(onClick = { market.add(l) }, enabled = !busy, modifier = Modifier.weight(1f)) { Text(S.get(S.addToMyLibrary)) }
            }
        }
    }
    // The dialog receives whatever listing market.reporting holds.
    market.reporting?.let { ReportDialog(market, it) }
}

@Composable
private fun Fact(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        Text(label, color = FF.textDim, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = FF.text, fontSize = 13.sp)
    }
}

/** The report sheet: one of the meta's reasons and an optional note. */
@Composable
private fun ReportDialog(market: MarketStore, l: MarketListing) {
    // The reason and the note are remembered only while the dialog is shown, so each opening
    // starts with nothing chosen and an empty note.
    var reason by remember { mutableStateOf<String?>(null) }
    var note by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = { market.reporting = null }, containerColor = FF.surface,
        title = { Text(S.get(S.reportTitle), color = FF.text) },
        text = {
            Column {
                // One radio row per reason id from the meta. reasonLabel maps each id to its text,
                // and tapping anywhere on the row selects it.
                market.meta.reportReasons.forEach { r ->
                    Row(Modifier.fillMaxWidth().clickable { reason = r }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(reason == r, { reason = r })
                        Text(S.get(reasonLabel(r)), color = FF.text)
                    }
                }
                // Input is cut to NOTE_MAX characters as it arrives, so pasted text longer than
                // that is truncated.
                OutlinedTextField(note, { note = it.take(NOTE_MAX) }, Modifier.fillMaxWidth(), label = { Text(S.get(S.reportNote)) })
            }
        },
        confirmButton = {
            TextButton(onClick = { reason?.let { market.report(l, it, note) } }, enabled = reason != null && !market.reportBusy) {
                Text(S.get(S.report), color = FF.text)
            }
        },
        dismissButton = { TextButton(onClick = { market.reporting = null }) { Text(S.get(S.cancel), color = FF.textDim) } },
    )
}

/** A date in seconds as yyyy-MM-dd, in the phone's zone. */
internal fun dayText(seconds: Long): String {
    // Seconds become milliseconds for localParts. Month and day are padded to two digits, so 5
    // becomes 05.
    val p = localParts(seconds * 1000)
    return "${p[0]}-${p[1].toString().padStart(2, '0')}-${p[2].toString().padStart(2, '0')}"
}
