/*
 * Edits a ShareDraft in place: each change to the title and category is written straight into d,
 * and submit hands off to market.submitShare. While d.busy is set, the sheet is locked: tapping
 * outside, Cancel and the category chips do nothing, and the submit button shows a ring instead of
 * its label. Submit is enabled only when the draft is ready, sharing is not suspended, and at
 * least one share remains in the quota. An "already_listed" error offers a jump to the SHARES tab
 * of the library.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The share sheet for [MarketStore.share] (opened by openShare from the picture screen or the
 * grid): the market title, a category, the quota, then submit for review. Shown over any route.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ShareSheet(state: AppState, d: ShareDraft) {
    val market = state.market
    // The quota is read from market.meta on each composition, so the quota line and the submit
    // gate follow the latest data the store holds.
    val quota = market.meta.publish
    AlertDialog(
        onDismissRequest = { if (!d.busy) market.closeShare() }, containerColor = FF.surface,
        title = { Text(S.get(S.shareTitle), color = FF.text) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Every edit passes through takeCodePoints with NAME_MAX before it reaches the
                // draft, so a long title is cut down to that limit rather than refused.
                OutlinedTextField(d.title, { d.title = takeCodePoints(it, NAME_MAX) }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(S.get(S.shareName)) })
                Hint(S.get(S.shareNameHint))
                Spacer(Modifier.height(10.dp))
                Text(S.get(S.shareCategory), color = FF.textDim, fontSize = 13.sp)
                Spacer(Modifier.height(6.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A chip is selected when its id equals d.category, so at most one chip is
                    // lit, and none is lit before a category has been picked.
                    market.meta.categories.forEach { c -> OptionChip(c.label, d.category == c.id, !d.busy) { d.category = c.id } }
                }
                Spacer(Modifier.height(10.dp))
                QuotaLine(quota)
                Hint(S.get(S.shareReviewNote))
                d.error?.let { Spacer(Modifier.height(6.dp)); Text(it, color = FF.alert, fontSize = 13.sp) }
                // The sheet is closed first, then the gallery tab is set to SHARES and the route
                // to LIBRARY, so the library opens straight on the user's listings.
                if (d.errorCode == "already_listed") TextButton(onClick = {
                    market.closeShare(); state.galleryTab = GalleryTab.SHARES; state.route = Route.LIBRARY
                }) { Text(S.get(S.goToShares)) }
            }
        },
        confirmButton = {
            TextButton(onClick = { market.submitShare() }, enabled = d.ready && !quota.suspended && quota.remaining > 0) {
                // The gate checks the draft and the quota separately: a complete draft with
                // remaining at 0, or with sharing suspended, still leaves submit disabled.
                if (d.busy) PendingRing() else Text(S.get(S.shareSubmit), color = FF.text)
            }
        },
        dismissButton = { TextButton(onClick = { market.closeShare() }, enabled = !d.busy) { Text(S.get(S.cancel), color = FF.textDim) } },
    )
}
