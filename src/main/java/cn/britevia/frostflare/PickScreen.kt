/*
 * Picks a picture for the selected coaster from two tabs. MINE shows the library grid. MARKET
 * reuses MarketTab with pick set, so adding there leads on to the coaster. Back always sets the
 * route to DEVICE. PickMine loads the library on entry. It puts a full-width header before the
 * picture cards: a resend banner, the busy indicator, the custom-style option and a hint. Tapping
 * a card opens its preview with true, where the library screen passes false.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Choosing a picture for the selected coaster, from my library (MINE) or the market ([PickTab]). */
@Composable
fun PickScreen(state: AppState) {
    Column(Modifier.fillMaxSize()) {
        // Back assigns the route directly rather than popping a stack.
        TopBar(S.get(S.backgroundTitle), onBack = { state.route = Route.DEVICE })
        TabRow(state.pickTab.ordinal, containerColor = FF.bg, contentColor = FF.focus) {
            for (t in PickTab.entries) {
                // Any tab other than MINE gets the market label.
                Tab(state.pickTab == t, { state.pickTab = t }, text = { Text(S.get(if (t == PickTab.MINE) S.pickMine else S.galleryMarket)) })
            }
        }
        when (state.pickTab) {
            PickTab.MINE -> PickMine(state)
            PickTab.MARKET -> MarketTab(state, pick = true)
        }
    }
}

/** The library's pictures; one opens its preview for the coaster. Above them: resending an unconfirmed
 *  picture and the custom page style without a picture. */
@Composable
private fun PickMine(state: AppState) {
    // Runs loadLibrary once per entry into composition, whereas the library screen calls
    // refreshLibrary.
    LaunchedEffect(Unit) { state.loadLibrary() }
    val images = state.library.images
    LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // maxLineSpan makes the header fill the whole row of the two-column grid.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column {
                // The banner needs both the unconfirmed flag and a pending picture to resend.
                if (state.picUnconfirmed && state.picPending != null) {
                    Banner(S.get(S.picUnconfirmed), FF.amber, S.get(S.resend) to { state.resendPicture() })
                }
                PictureBusy(state)
                Column(Modifier.fillMaxWidth().background(FF.surface, RoundedCornerShape(8.dp))
                    .clickable { state.openLayoutOnly() }.padding(12.dp)) {
                    Text(S.get(S.customStyle), color = FF.text, fontSize = 14.sp)
                    Hint(S.get(S.customStyleHint))
                }
                Spacer(Modifier.height(8.dp))
                // The hint text depends on whether the library is empty.
                Hint(S.get(if (images.isEmpty()) S.pickEmptyHint else S.picturesHint))
            }
        }
        // Cards are keyed by picture id. The true flag marks the preview as opened from the
        // picker.
        items(images, key = { it.id }) { img -> PictureCard(state, img, { state.openPreview(img, true) }) }
    }
}
