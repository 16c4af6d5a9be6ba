/*
 * Lets the user pick non-animated library images as ordered animation frames, reorder them, set a
 * per-frame delay and then ask the app state to build the result. Everything reads and writes the
 * shared AppState: the library supplies candidate images, gifFrames holds the ordered ids,
 * gifDelayMs drives both the slider and the preview timer, and thumbs supplies the bitmaps. Grid
 * taps go through toggleGifFrame, arrow taps through moveGifFrame, and the build button calls
 * buildGif. While pictureBusy is non-null, grid taps and the build button are disabled.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** Each frame's time in a new animation, in ms, until the user changes it. */
const val GIF_DELAY_DEFAULT = 400

/** GIF manual builder: only non-animated library images, pick 2..n in order, then build. */
@Composable
fun GifScreen(state: AppState) {
    // Keyed on Unit, so the library load starts once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { state.loadLibrary() }
    // Animated images are excluded, so each frame is a single still picture; the filter is
    // recomputed on every recomposition.
    val stills = state.library.images.filter { !it.animated }
    // Ordered selection list (image ids), kept in the app state.
    val selected = state.gifFrames

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        // Closing only switches the route back to the library; the frame list stays in the app
        // state.
        TopBar(S[S.gifTitle],
            onClose = { state.route = Route.LIBRARY })
        Section(S[S.gifTitle]) {
            PictureBusy(state)
            Text(S[S.gifHint], color = FF.textDim, fontSize = 12.sp)
            Spacer(Modifier.height(10.dp))

            if (stills.isEmpty()) {
                Text(S[S.gifNoStills], color = FF.textMute, fontSize = 12.sp)
                // Leaves the Section content early, so the preview, strip, grid, slider and
                // buttons are all skipped when there are no stills. The top bar and bottom spacer
                // still show.
                return@Section
            }

            // Live preview of the ordered frames (cycles via LaunchedEffect).
            if (selected.size >= 2) {
                // Keyed on the selection and the delay, so the preview index restarts at 0
                // whenever either changes.
                var preview by remember(selected, state.gifDelayMs) { mutableStateOf(0) }
                // A change to either key cancels the old loop and starts a new one, which runs
                // until this block leaves composition. With 3 frames at 400 ms the index goes 0,
                // 1, 2, 0 and so on, one step every 400 ms.
                LaunchedEffect(selected, state.gifDelayMs) {
                    preview = 0
                    while (true) {
                        delay(state.gifDelayMs.toLong())
                        preview = (preview + 1) % selected.size
                    }
                }
                // The modulo keeps the index within the current list size.
                val cur = selected[preview % selected.size]
                // If a frame has no thumbnail yet, nothing is drawn for it during that step.
                state.thumbs[cur]?.let {
                    Image(it, null,
                        Modifier.fillMaxWidth().aspectRatio(3.2941177f).clip(RoundedCornerShape(6.dp))
                            .background(Color.Black),
                        contentScale = ContentScale.Fit)
                }
                Spacer(Modifier.height(10.dp))
            }

            // Chosen strip with order numbers + move buttons.
            if (selected.isNotEmpty()) {
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Each entry shows its 1-based position. The arrows ask moveGifFrame to move
                    // it to the neighbouring index, and each arrow is disabled at its end of the
                    // list, so the target index always stays between 0 and size - 1.
                    selected.forEachIndexed { i, id ->
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Box {
                                state.thumbs[id]?.let {
                                    Image(it, null,
                                        Modifier.width(96.dp).aspectRatio(3.2941177f).clip(RoundedCornerShape(4.dp)),
                                        contentScale = ContentScale.Crop)
                                }
                                Text("${i + 1}", Modifier.align(Alignment.TopStart)
                                    .background(FF.focus).padding(horizontal = 4.dp),
                                    color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            }
                            Row {
                                TextButton(onClick = { state.moveGifFrame(i, i - 1) }, enabled = i > 0) { Text("←") }
                                TextButton(onClick = { state.moveGifFrame(i, i + 1) }, enabled = i < selected.size - 1) { Text("→") }
                            }
                        }
                    }
                }
                // The multiplication is done in Int before the float division. For example, 3
                // frames at 350 ms give 1050 / 1000f = 1.05 seconds.
                val secs = selected.size * state.gifDelayMs / 1000f
                // Fills the %d and %s placeholders of the localized text. The seconds value is
                // truncated to one decimal, so 1.05 becomes 10.5, then 10, then 1.0.
                Text(S[S.gifChosen].replace("%d", "${selected.size}").replace("%s", "${(secs * 10).toInt() / 10f}"),
                    color = FF.textMute, fontSize = 11.sp)
                Spacer(Modifier.height(10.dp))
            }

            // Picker grid: tap to (un)select; selected shows its 1-based order number.
            stills.chunked(3).forEach { rowSlots ->
                Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // indexOf gives -1 for an unselected image; otherwise it gives the 0-based
                    // order, which drives the thicker focus border and the number badge.
                    rowSlots.forEach { slot ->
                        val pos = selected.indexOf(slot.id)
                        Box(Modifier.weight(1f).aspectRatio(3.2941177f).clip(RoundedCornerShape(6.dp))
                            .background(FF.bg, RoundedCornerShape(6.dp))
                            .border(if (pos >= 0) 2.dp else 1.dp,
                                if (pos >= 0) FF.focus else FF.textMute, RoundedCornerShape(6.dp))
                            .clickable(enabled = state.pictureBusy == null) {
                                // Only possible while pictureBusy is null, so the selection cannot
                                // change during a running picture job.
                                state.toggleGifFrame(slot.id)
                            },
                            contentAlignment = Alignment.TopStart) {
                            state.thumbs[slot.id]?.let {
                                Image(it, slot.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            }
                            if (pos >= 0) {
                                Text("${pos + 1}", Modifier.align(Alignment.TopStart)
                                    .background(FF.focus).padding(horizontal = 5.dp),
                                    color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    // Pads the last row with empty weighted cells so every cell keeps the same
                    // width. For example, 7 stills leave 1 image plus 2 spacers in the last row.
                    repeat(3 - rowSlots.size) { Spacer(Modifier.weight(1f)) }
                }
            }

            Spacer(Modifier.height(12.dp))
            Text(S[S.gifDelay].replace("%d", "${state.gifDelayMs}"),
                color = FF.textDim, fontSize = 13.sp)
            // Snaps the value down to a multiple of 50 ms within the 100..2000 range. For example,
            // 437.6 becomes 8.75, then 8, then 400.
            Slider(value = state.gifDelayMs.toFloat(), onValueChange = { state.gifDelayMs = ((it / 50f).toInt()) * 50 },
                valueRange = 100f..2000f, colors = SliderDefaults.colors(thumbColor = FF.focus, activeTrackColor = FF.focus))

            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = { state.route = Route.LIBRARY }, modifier = Modifier.weight(1f)) {
                    Text(S[S.cancel], color = FF.textMute, fontSize = 10.sp) }
                // Building needs at least two frames and no picture job in progress; the same
                // two-frame minimum also gates the preview.
                Button(onClick = { state.buildGif() }, modifier = Modifier.weight(1f),
                    enabled = selected.size >= 2 && state.pictureBusy == null) {
                    Text(S[S.gifMake], color = FF.bg, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}
