/*
 * Shows the account's watchlist together with a symbol search for adding to it. Each keystroke
 * updates q, and the LaunchedEffect keyed on q is cancelled and restarted on every change, so
 * searchSymbols runs only after the text has stayed the same for SEARCH_DEBOUNCE_MS. The results
 * are then filtered by the market chip through inMarket. DeviceWatchlistSection is the per-coaster
 * view of the same symbols, where each symbol's visibility is switched with setVisible.
 * QuantSection appears only while state.quantSettings is non-null.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * WATCHLIST: the account's symbols with their quotes; add by search (filtered by market), remove,
 * and, for a Quant account, import from Quant and the coaster alerts switch.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WatchlistScreen(state: AppState) {
    val wl = state.accountWatchlist
    // The query, market filter and hits use plain remember, so they reset whenever the screen
    // leaves composition.
    var q by remember { mutableStateOf("") }
    var market by remember { mutableStateOf<String?>(null) }
    var hits by remember { mutableStateOf<List<SymbolHit>>(emptyList()) }
    // Loads the account watchlist once each time the screen enters composition.
    LaunchedEffect(Unit) { state.loadAccountWatchlist() }
    // Searches once typing goes quiet.
    LaunchedEffect(q) {
        // A blank query clears the hits at once, with no delay; any other query is trimmed before
        // it is searched.
        if (q.isBlank()) { hits = emptyList(); return@LaunchedEffect }
        delay(SEARCH_DEBOUNCE_MS)
        hits = state.searchSymbols(q.trim())
    }
    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(S.watchlist))
        // The spinner shows only for a pull-started refresh; a pull both refreshes and reloads the
        // account watchlist.
        PullToRefreshBox(state.refreshStatus is RefreshStatus.Running && state.refreshByPull,
            { state.refresh(pull = true); state.loadAccountWatchlist() }, Modifier.weight(1f)) {
            LazyColumn(Modifier.fillMaxSize()) {
                item { Hint(S.get(S.watchlistAccountHint), Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) }
                item {
                    OutlinedTextField(q, { q = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), singleLine = true,
                        label = { Text(S.get(S.addSymbol)) }, leadingIcon = { Icon(Icons.Default.Search, null) },
                        trailingIcon = { if (q.isNotEmpty()) IconButton(onClick = { q = "" }) { Icon(Icons.Default.Close, S.get(S.clearSearch)) } })
                }
                item {
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The null id stands for All. The other ids are compared through inMarket,
                        // so CN also matches the SH and SZ markets.
                        listOf(null to S.marketAll, "CN" to S.marketCn, "HK" to S.marketHk, "US" to S.marketUs).forEach { (id, label) ->
                            OptionChip(S.get(label), market == id) { market = id }
                        }
                    }
                }
                // The "hit " prefix keeps search keys apart from the watchlist rows below, which
                // are keyed by bare symbol; LazyColumn needs every key to be unique, and the same
                // symbol can appear in both lists.
                items(hits.filter { inMarket(it.market, market) }, key = { "hit " + it.symbol }) { h ->
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("${h.symbol}  ${h.name}", color = FF.text, fontSize = 14.sp, modifier = Modifier.weight(1f))
                        // Add is hidden for symbols already on the list. Adding also clears q,
                        // which restarts the effect and empties the hits.
                        if (h.symbol !in wl.symbols) TextButton(onClick = { state.addSymbol(h.symbol); q = "" }) { Text(S.get(S.add)) }
                    }
                }
                if (wl.quotesUnavailable) item { Hint(S.get(S.quotesUnavailable), Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) }
                // The empty state is based on wl.symbols, not wl.items, so it shows only when the
                // account has no symbols at all.
                if (wl.symbols.isEmpty()) item { EmptyState(Icons.AutoMirrored.Filled.ShowChart, S.get(S.watchlistNone)) }
                // Rows are keyed by symbol, and each row's remove button passes that row's symbol
                // to removeSymbol.
                items(wl.items, key = { it.symbol }) { WatchRow(it) { state.removeSymbol(it.symbol) } }
                state.quantSettings?.let { qs -> item { QuantSection(state, qs) } }
            }
        }
    }
}

/** CN covers Shanghai and Shenzhen; null is every market. */
private fun inMarket(m: String, filter: String?): Boolean =
    filter == null || m == filter || (filter == "CN" && (m == "SH" || m == "SZ"))

/**
 * One watchlist row: the name, or the symbol when the name is blank; below it, symbol and market
 * joined by a dot, with blank parts skipped. The price has two decimals, or a dash when it is
 * missing. The change is signed: 1.234 shows as +1.23% and -0.5 as -0.50%. Zero counts as a gain
 * and uses the ok colour.
 */
@Composable
private fun WatchRow(w: WatchItem, onRemove: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(w.name.ifBlank { w.symbol }, color = FF.text, fontSize = 14.sp)
            Hint(listOf(w.symbol, w.market).filter { it.isNotBlank() }.joinToString(" · "))
        }
        val pct = w.changePct
        Column(horizontalAlignment = Alignment.End) {
            Text(w.price?.let { "%.2f".format(it) } ?: "—", color = FF.text, fontSize = 14.sp)
            if (pct != null) Text("%+.2f%%".format(pct), color = if (pct >= 0) FF.ok else FF.alert, fontSize = 12.sp)
        }
        IconButton(onClick = onRemove) { Icon(Icons.Default.Close, S.get(S.delete), tint = FF.textDim) }
    }
}

/** Only for a Quant account: import its watchlist once, and the coaster alerts switch. */
@Composable
private fun QuantSection(state: AppState, qs: QuantSettings) {
    // The import button shows only while quantWatchlist is non-null.
    Section(S.get(S.quantEntitled)) {
        if (state.quantWatchlist != null) {
            OutlinedButton(onClick = { state.importFromQuant() }) { Text(S.get(S.watchlistImport)) }
            Hint(S.get(S.importHint))
        }
        // The alerts switch has no icon, never shows pending, and is always enabled; its checked
        // state is whatever qs.alerts holds.
        SwitchRow(null, S.get(S.quantAlerts), S.get(S.quantAlertsHint), qs.alerts, false, true) { state.setQuantAlerts(it) }
    }
}

/**
 * For the selected coaster's page: which of the account's symbols it shows ("2 of 3 shown"),
 * opening to a switch per symbol.
 */
@Composable
fun DeviceWatchlistSection(state: AppState) {
    val wl = state.deviceWatchlist
    var open by remember { mutableStateOf(false) }
    // Keyed on state.selected, so the device watchlist reloads whenever another coaster is
    // selected.
    LaunchedEffect(state.selected) { state.loadDeviceWatchlist() }
    Section(S.get(S.watchlistOnDevice)) {
        // With no symbols, the section shows a hint and a link to the WATCHLIST route, and returns
        // early from the Section content, so the expander is never drawn.
        if (wl.symbols.isEmpty()) {
            Hint(S.get(S.watchlistEmptyGoSettings))
            TextButton(onClick = { state.route = Route.WATCHLIST }) { Text(S.get(S.openWatchlist)) }
            return@Section
        }
        Row(Modifier.fillMaxWidth().clickable { open = !open }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Shown counts the symbols not in hidden: 3 symbols with 1 hidden reads as 2 of 3.
            Text(S.get(S.watchlistShownOf).replace("%d", "${wl.symbols.count { it !in wl.hidden }}").replace("%n", "${wl.symbols.size}"),
                color = FF.text, fontSize = 14.sp, modifier = Modifier.weight(1f))
            Icon(if (open) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, tint = FF.textDim)
        }
        if (open) {
            Hint(S.get(S.watchlistVisibilityHint))
            wl.symbols.forEach { s ->
                val name = wl.items.firstOrNull { it.symbol == s }?.name?.takeIf { it.isNotBlank() } ?: s
                // A switch is on when the symbol is not hidden, and its subtitle is the symbol.
                SwitchRow(null, name, s, s !in wl.hidden, false, true) { state.setVisible(s, it) }
            }
        }
    }
}
