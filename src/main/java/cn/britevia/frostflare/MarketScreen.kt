/*
 * Shows the picture market feed in two places. The pick flag adds a hint at the top and changes
 * the row action to putting a picture on the coaster. MarketFeed holds the query, the loaded
 * items, paging flags and refresh state. MarketStore holds the meta (sorts and categories), the
 * thumbnail cache and the ids being added. On entry the feed starts and the meta loads. A
 * snapshotFlow then feeds the last visible row index to feed.onVisible, which drives paging. The
 * filter chips call the feed's setters. A footer item after the rows reports loading, errors,
 * empty results or the end. ListingThumb is also used by the listing screen.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The picture market feed: LIBRARY's MARKET tab, and PICK's market tab when [pick] (there "Add"
 * puts the picture in the library and opens its preview for the coaster).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketTab(state: AppState, pick: Boolean = false) {
    val market = state.market
    val feed = market.feed
    val list = state.galleryScroll.market
    // Runs once each time the tab enters composition.
    LaunchedEffect(Unit) { feed.start(); market.loadMeta() }
    // The last row on screen asks for the next page once it is near the end of what is loaded, and
    // again when a load in flight ends.
    LaunchedEffect(list) {
        // Item count and the loading flag are included so the flow emits again when a page arrives
        // or a load ends, even if the last visible index stays the same. snapshotFlow skips
        // repeats of an equal triple. An empty viewport reports index 0. The footer is an item
        // too, so the index can equal items.size when the footer is on screen.
        snapshotFlow { Triple(list.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0, feed.items.size, feed.loadingFirst || feed.loadingMore) }
            .collect { feed.onVisible(it.first) }
    }
    Column(Modifier.fillMaxSize()) {
        // A null device counts as offline and gets the offline hint.
        if (pick) Hint(S.get(if (state.device?.online == true) S.pickMarketHint else S.pickMarketOffline),
            Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
        OutlinedTextField(feed.searchText, { feed.typeSearch(it) },
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), singleLine = true,
            placeholder = { Text(S.get(S.searchHint)) }, leadingIcon = { Icon(Icons.Default.Search, null) },
            trailingIcon = {
                if (feed.searchText.isNotEmpty()) IconButton(onClick = { feed.clearSearch() }) { Icon(Icons.Default.Close, S.get(S.clearSearch)) }
            })
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Only sorts whose id appears in the meta get a chip, in enum order. Before the meta
            // loads there may be none.
            MarketSort.entries.filter { it.id in market.meta.sorts }.forEach { s ->
                OptionChip(S.get(sortLabel(s)), feed.query.sort == s) { feed.setSort(s) }
            }
            Spacer(Modifier.width(8.dp))
            // Still / animated: tapping the chosen one again shows both.
            listOf("still" to S.kindStill, "anim" to S.kindAnim).forEach { (k, label) ->
                OptionChip(S.get(label), feed.query.kind == k) { feed.setKind(if (feed.query.kind == k) null else k) }
            }
        }
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The all chip is selected exactly when no category is set.
            OptionChip(S.get(S.allCategories), feed.query.category == null) { feed.setCategory(null) }
            market.meta.categories.forEach { c -> OptionChip(c.label, feed.query.category == c.id) { feed.setCategory(c.id) } }
        }
        // The indicator shows only for a refresh started by pulling. Refreshes started in code do
        // not show it.
        PullToRefreshBox(feed.refresher.running && feed.refresher.byPull, { feed.refresh(pull = true) }, Modifier.weight(1f)) {
            LazyColumn(Modifier.fillMaxSize(), state = list) {
                // Rows are keyed by listing id, and LazyColumn rejects duplicate keys, so ids must
                // be unique across all loaded pages.
                items(feed.items, key = { it.id }) { MarketRow(state, it, pick) }
                item { MarketFooter(feed) }
            }
        }
    }
}

/**
 * Exhaustive over MarketSort, so a new sort needs a label here.
 */
private fun sortLabel(s: MarketSort): Str = when (s) {
    MarketSort.HOT -> S.sortHot
    MarketSort.NEW -> S.sortNew
    MarketSort.RANDOM -> S.sortRandom
}

/** One listing: thumbnail, title, byline and adds, and its add action. Tapping it opens LISTING. */
@Composable
private fun MarketRow(state: AppState, l: MarketListing, pick: Boolean) {
    val market = state.market
    Row(Modifier.fillMaxWidth().clickable { state.openListing(l) }.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // A fixed 112 by 34 dp box, so a missing bitmap does not shift the text.
        ListingThumb(market, l, Modifier.width(112.dp).height(34.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(l.title, color = FF.text, fontSize = 14.sp, maxLines = 1)
            // listOfNotNull drops only the animation badge for still pictures. An example line is
            // a byline, then the adds count, then the badge, joined by " · ".
            Text(listOfNotNull(l.byWhom, S.get(S.addsN).replace("%d", "${l.adds}"), if (l.animated) S.get(S.animBadge) else null)
                .joinToString(" · "), color = FF.textDim, fontSize = 12.sp, maxLines = 1)
        }
        when {
            // Checked in order: my own listing, an add in progress (a ring), the picker action,
            // the in-library chip, then a plain add button.
            l.mine -> Chip(S.get(S.mineTag), FF.textDim)
            l.id in market.adding -> PendingRing()
            // In the picker the action stays visible even when the picture is already in the
            // library, with the use label instead of add.
            pick -> TextButton(onClick = { state.useFromMarket(l) }) { Text(S.get(if (l.inLibrary) S.useThisPicture else S.addToLibrary)) }
            l.inLibrary -> Chip(S.get(S.inLibrary), FF.ok)
            else -> TextButton(onClick = { market.add(l) }) { Text(S.get(S.addToLibrary)) }
        }
    }
}

/** Below the rows: loading, the page error with retry, no results, or the end of the list. */
@Composable
private fun MarketFooter(feed: MarketFeed) {
    val err = feed.pageError
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        // Precedence: a loading ring, then the page error, then the empty state, then the end
        // hint. Only one of them shows.
        when {
            feed.loadingFirst || feed.loadingMore -> PendingRing(24.dp)
            err != null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(err, color = FF.alert, fontSize = 13.sp)
                TextButton(onClick = { feed.retry() }) { Text(S.get(S.retry)) }
            }
            // With search text, the no-results message includes the query through %s. Otherwise
            // the filter-based empty message is used.
            feed.loaded && feed.items.isEmpty() ->
                if (feed.query.q.isNotBlank()) EmptyState(Icons.Default.SearchOff, S.get(S.noResults).replace("%s", feed.query.q), S.get(S.noResultsHint))
                else EmptyState(Icons.Default.Image, S.get(S.noResultsFilter), S.get(S.noResultsFilterHint))
            // Requires items, so an empty list that reached its end shows the empty state above
            // rather than this hint.
            feed.endReached && feed.items.isNotEmpty() -> Hint(S.get(S.endOfList))
        }
    }
}

/** A listing's thumbnail through the market's ThumbCache (fetched, or revalidated by ETag, as it appears). */
@Composable
internal fun ListingThumb(market: MarketStore, l: MarketListing, modifier: Modifier) {
    // Keyed on the listing id, so a row reused for another listing starts a new load.
    LaunchedEffect(l.id) { market.thumbs.load(l.id, l.thumbNeedsLogin) }
    // Null until the cache holds a bitmap for this id. The box then stays blank unless the cache
    // marks the id as gone.
    val bmp = market.thumbs[l.id]
    Box(modifier.background(FF.hairline, RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
        if (bmp != null) Image(bmp, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        else if (market.thumbs.isGone(l.id)) Icon(Icons.Default.BrokenImage, null, tint = FF.textMute)
    }
}
