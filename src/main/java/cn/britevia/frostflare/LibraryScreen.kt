/*
 * Builds the Pictures tab. A tab row over GalleryTab chooses which body is drawn below it. The
 * MINE body shows the picture count against the library limit, add and make-animation buttons, a
 * two-column grid and the rename and delete dialogs. Grid cells write the chosen picture into one
 * of two remembered holders. Each dialog shows while its holder is non-null and clears it on
 * dismiss or confirm. All shared data (tab, library, busy flag, scroll positions) lives in
 * AppState.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The Pictures tab: my pictures (MINE) and the market's tabs ([GalleryTab]). */
@Composable
fun LibraryScreen(state: AppState) {
    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(S.library))
        // The selected index is the enum ordinal. It matches the tab positions because the tabs
        // below are emitted in GalleryTab.entries order.
        TabRow(state.galleryTab.ordinal, containerColor = FF.bg, contentColor = FF.focus) {
            for (t in GalleryTab.entries) {
                // Both this when and the body switch below are exhaustive over GalleryTab, so a
                // new entry needs a label here and a body there.
                val label = when (t) { GalleryTab.MINE -> S.galleryMine; GalleryTab.MARKET -> S.galleryMarket; GalleryTab.SHARES -> S.galleryShares }
                Tab(state.galleryTab == t, { state.galleryTab = t }, text = { Text(S.get(label)) })
            }
        }
        when (state.galleryTab) {
            GalleryTab.MINE -> LibraryMine(state)
            GalleryTab.MARKET -> MarketTab(state)
            GalleryTab.SHARES -> SharesTab(state)
        }
    }
}

/** My pictures: the count against the library's limit, add / make-animation, and the grid with its menus. */
@Composable
private fun LibraryMine(state: AppState) {
    // Keyed on Unit, so the refresh runs once each time this body enters composition, for example
    // on every switch back to MINE.
    LaunchedEffect(Unit) { state.refreshLibrary() }
    // Holds the picture whose rename dialog is open, or null when none is open. A grid cell's menu
    // sets it.
    val renaming = remember { mutableStateOf<LibraryImage?>(null) }
    val deleting = remember { mutableStateOf<LibraryImage?>(null) }
    // Typed as List<Any?> to match what IndexedItemKey and PictureCardItem take. Each cell casts
    // its entry back to LibraryImage.
    val items: List<Any?> = state.library.images
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Reaching the limit only tints the count amber, so 20 of 20 shows amber. The add
            // button is still governed by pictureBusy alone.
            val full = items.size >= state.library.max
            // %d is replaced by the current count and %n by the limit, so 12 pictures against a
            // limit of 20 fill in 12 and 20.
            Text(S.get(S.libraryCount).replace("%d", "${items.size}").replace("%n", "${state.library.max}"),
                color = if (full) FF.amber else FF.textDim, fontSize = 13.sp, modifier = Modifier.weight(1f))
            OutlinedButton(onClick = { state.openGifMaker() }, enabled = state.pictureBusy == null) { Text(S.get(S.makeGif)) }
            Spacer(Modifier.width(8.dp))
            Button(onClick = { state.pickPicture() }, enabled = state.pictureBusy == null) { Text(S.get(S.addPicture)) }
        }
        Box(Modifier.padding(horizontal = 16.dp)) { PictureBusy(state) }
        // The empty state waits for libraryLoaded. Before the first load finishes, an empty list
        // draws an empty grid rather than the empty message.
        if (items.isEmpty() && state.libraryLoaded) {
            EmptyState(Icons.Default.PhotoLibrary, S.get(S.libraryEmptyTitle), S.get(S.libraryEmptyHint), S.get(S.browseMarket)) {
                state.galleryTab = GalleryTab.MARKET
            }
        } else {
            // The scroll state comes from AppState.galleryScroll, so the grid keeps its position
            // across tab switches.
            LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxSize(), state.galleryScroll.mine, PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items are keyed by picture id. NoContentType gives every cell the same null
                // content type.
                items(items.size, IndexedItemKey({ (it as LibraryImage).id }, items),
                    contentType = IndexedItemContentType(NoContentType, items),
                    itemContent = PictureCardItem(items, state, renaming, deleting))
            }
        }
    }
    // The holder is cleared before renamePicture is called, so the dialog closes whether the
    // rename succeeds or not.
    renaming.value?.let { img ->
        NameDialog(S.get(S.renameTitle), img.name, S.get(S.save), { renaming.value = null }, { renaming.value = null; state.renamePicture(img, it) })
    }
    // Confirming clears the holder first and then calls deletePicture. Dismissing or cancelling
    // only clears it.
    deleting.value?.let { img ->
        AlertDialog(
            onDismissRequest = { deleting.value = null }, containerColor = FF.surface,
            text = { Text(S.get(S.deletePictureConfirm)) },
            confirmButton = { TextButton(onClick = { deleting.value = null; state.deletePicture(img) }) { Text(S.get(S.delete), color = FF.text) } },
            dismissButton = { TextButton(onClick = { deleting.value = null }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
}
