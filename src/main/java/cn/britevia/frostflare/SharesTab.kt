/*
 * Lists the user's own listings from market.mine, refreshing them when the tab is entered and
 * again on a pull. Two remembered states, withdrawing and renaming, hold the listing a row asked
 * to act on. The rows only set these states through ShareRowItem, and the dialogs at the end of
 * SharesTab read them, clear them, and then call market.withdraw or market.retitle. ShareRow
 * offers its actions only for an active listing, and while any withdraw is running it disables
 * rename and withdraw on every row. QuotaLine turns a PublishQuota into one line of text and is
 * also used by the share sheet.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * LIBRARY's SHARES tab: the quota line, then my listings (or the empty state); withdrawing asks
 * first, renaming opens a name dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SharesTab(state: AppState) {
    val market = state.market
    // These use plain remember rather than rememberSaveable, so a pending confirmation or rename
    // is dropped if the activity is recreated.
    val withdrawing = remember { mutableStateOf<MarketListing?>(null) }
    val renaming = remember { mutableStateOf<MarketListing?>(null) }
    // Keyed on Unit, this runs once each time the tab enters composition, so every visit triggers
    // an explicit refresh.
    LaunchedEffect(Unit) { market.refreshMine(explicit = true) }
    val mine = market.mine
    // The pull indicator shows only for a refresh that was started by a pull, so the refresh on
    // entry does not show the pull spinner.
    PullToRefreshBox(market.mineRefresher.running && market.mineRefresher.byPull, { market.refreshMine(explicit = true, pull = true) },
        Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize(), state = state.galleryScroll.shares) {
            item(content = SharesQuotaItem(market))
            // The empty state waits for mineLoaded, so before the first load finishes the list
            // shows only the quota line and no false "nothing shared" message.
            if (market.mineLoaded && mine.isEmpty()) item(content = SharesEmptyItem(state))
            // Items are keyed by listing id, so rows keep their identity and the scroll position
            // holds across refreshes. The cast in the key lambda relies on mine holding only
            // MarketListing entries.
            items(mine.size, IndexedItemKey({ (it as MarketListing).id }, mine), IndexedItemContentType(NoContentType, mine),
                ShareRowItem(mine, state, withdrawing, renaming))
        }
    }
    // Confirm clears withdrawing before calling withdraw, so the dialog closes at once and the row
    // shows progress through market.withdrawBusy instead.
    withdrawing.value?.let { l ->
        AlertDialog(
            onDismissRequest = { withdrawing.value = null }, containerColor = FF.surface,
            text = { Text(S.get(S.withdrawConfirm), color = FF.text) },
            confirmButton = { TextButton(onClick = { withdrawing.value = null; market.withdraw(l) }) { Text(S.get(S.withdraw), color = FF.alert) } },
            dismissButton = { TextButton(onClick = { withdrawing.value = null }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
    // The field starts from pendingTitle when a rename is still awaiting review, and from the
    // current title otherwise. NameDialog hands back trimmed text, and cleanName is applied to it
    // before retitle.
    renaming.value?.let { l ->
        NameDialog(title = S.get(S.renameShareTitle), initial = l.pendingTitle ?: l.title, confirmLabel = S.get(S.save),
            onDismiss = { renaming.value = null },
            onConfirm = { renaming.value = null; market.retitle(l, cleanName(it)) })
    }
}

/** One of my listings: thumbnail, title, status and reasons; rename, edit overlay and withdraw while active. */
@Composable
fun ShareRow(state: AppState, l: MarketListing, onWithdraw: () -> Unit, onRename: () -> Unit) {
    val market = state.market
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ListingThumb(market, l, Modifier.width(112.dp).height(34.dp))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(l.title, color = FF.text, fontSize = 14.sp, maxLines = 1)
                // sharedOn's %s is replaced with dayText of createdAt; a listing without createdAt
                // shows no date line.
                l.createdAt?.let { Hint(S.get(S.sharedOn).replace("%s", dayText(it))) }
            }
            Chip(S.get(statusLabel(l.status)), statusTone(l.status))
        }
        // A refusal or withdrawal reason shows only when it is non-blank and the listing is not
        // active.
        l.reason?.takeIf { it.isNotBlank() && !l.active }?.let { Hint(S.get(S.reasonLabel).replace("%s", it)) }
        l.pendingTitle?.let { Hint(S.get(S.renamePending).replace("%s", it)) }
        // A non-null titleReason marks a refused rename; when the reason is blank, a generic
        // refusal text is shown instead of an empty one.
        l.titleReason?.let { Hint(if (it.isBlank()) S.get(S.renameRefusedNoReason) else S.get(S.renameRefused).replace("%s", it)) }
        if (l.active) Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End,
            modifier = Modifier.fillMaxWidth()) {
            // withdrawBusy holds the id of the listing being withdrawn, so the ring appears only
            // on that row. Any non-null value clears idle, which disables rename and withdraw on
            // every row; the edit overlay button stays enabled.
            if (market.withdrawBusy == l.id) PendingRing()
            val idle = market.withdrawBusy == null
            TextButton(onClick = onRename, enabled = idle) { Text(S.get(S.rename)) }
            TextButton(onClick = { state.openOverlayForListing(l) }) { Text(S.get(S.editOverlay)) }
            TextButton(onClick = onWithdraw, enabled = idle) { Text(S.get(S.withdraw), color = FF.alert) }
        }
    }
}

/** Shares left in the last 24 hours, none left, or sharing suspended. */
@Composable
fun QuotaLine(q: PublishQuota) {
    // Suspension is checked first, so a suspended quota reads as suspended even with shares left.
    // Example: limit 3 with remaining 2 fills %d with 2 and %n with 3.
    val text = when {
        q.suspended -> S.get(S.shareSuspended)
        q.remaining <= 0 -> S.get(S.shareNoneLeft).replace("%n", "${q.limit}")
        else -> S.get(S.shareRemaining).replace("%d", "${q.remaining}").replace("%n", "${q.limit}")
    }
    // Amber marks both a suspended and an exhausted quota; the normal count uses the dim colour.
    Text(text, color = if (q.suspended || q.remaining <= 0) FF.amber else FF.textDim, fontSize = 12.sp,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
}
