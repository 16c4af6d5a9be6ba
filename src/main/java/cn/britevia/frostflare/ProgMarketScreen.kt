/*
 * Shows the programs screen with three tabs chosen by chips and held in programs.tab: my library,
 * the market feed with search, category and sort filters, and my shares with their review status.
 * The library and the meta load once. Switching to BROWSE starts the feed, and switching to MINE
 * refreshes the shares. Installing happens on a coaster's own programs page. installOn leaves this
 * tab, selects the coaster, opens its programs page and then sets the Install dialog. The screen
 * also draws the programs dialogs, a coaster chooser when more than one coaster qualifies, and the
 * withdraw confirmation.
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
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The programs tab (and the market a coaster's programs page opens): the library, the market
 * feed with its filters, and my shares with their review state.
 */
@Composable
fun ProgMarketScreen(state: AppState) {
    val programs = state.programs
    val feed = programs.feed
    // The program waiting for a coaster choice. A non-null value opens the chooser dialog.
    var pickingCoasterFor by remember { mutableStateOf<ProgramView?>(null) }
    // The share waiting for withdraw confirmation. A non-null value opens the confirm dialog.
    var withdrawing by remember { mutableStateOf<ProgramListing?>(null) }
    LaunchedEffect(Unit) { programs.load(); programs.loadMeta() }
    // Keyed on the tab, so this re-runs on every switch. Returning to BROWSE calls feed.start
    // again, and LIBRARY triggers nothing here.
    LaunchedEffect(programs.tab) {
        if (programs.tab == ProgMarketTab.BROWSE) feed.start()
        if (programs.tab == ProgMarketTab.MINE) programs.refreshMine()
    }
    // A coaster's slots are on its own programs page: install there, after asking which coaster.
    val coasters = state.devices.filter { it.online && it.activated && it.state?.programsSupported == true }
    // Order matters: leave this tab, select the coaster, open its programs page, and only then set
    // the Install dialog for that page to show.
    val installOn = { sn: String, p: ProgramView ->
        state.leaveProgramsTab()
        state.selected = sn
        state.openPrograms()
        programs.dialog = ProgDialog.Install(p)
    }
    Column(Modifier.fillMaxSize()) {
        // With no progBack the title is the programs title and there is no back arrow. Otherwise
        // back leaves the programs tab.
        TopBar(S.get(if (state.progBack == null) S.progTitle else S.progMarket), onBack = state.progBack?.let { { state.leaveProgramsTab() } })
        Row(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (t in ProgMarketTab.entries) OptionChip(S.get(when (t) {
                ProgMarketTab.LIBRARY -> S.progTabLibrary
                ProgMarketTab.BROWSE -> S.progMarketBrowse
                ProgMarketTab.MINE -> S.progMarketMine
            }), programs.tab == t) { programs.tab = t }
        }
        LazyColumn(Modifier.weight(1f)) {
            when (programs.tab) {
                ProgMarketTab.LIBRARY -> item {
                    Section(S.get(S.progLibrary)) {
                        TextButton(onClick = { programs.dialog = ProgDialog.Template }) { Text(S.get(S.progNew)) }
                        LibraryList(state) { p ->
                            when (coasters.size) {
                                0 -> state.error = S.get(S.progInstallNone)
                                1 -> installOn(coasters[0].sn, p)
                                else -> pickingCoasterFor = p
                            }
                        }
                    }
                }
                ProgMarketTab.BROWSE -> {
                    item {
                        Column(Modifier.padding(horizontal = 16.dp)) {
                            OutlinedTextField(feed.searchText, { feed.typeSearch(it) }, Modifier.fillMaxWidth(), singleLine = true,
                                placeholder = { Text(S.get(S.searchHint)) }, leadingIcon = { Icon(Icons.Default.Search, null) })
                            Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                OptionChip(S.get(S.progCatAll), feed.query.category == null) { feed.setCategory(null) }
                                // Categories come from the fixed ProgramCat.ALL, not the meta.
                                // Every MarketSort gets a chip here, unlike the picture market,
                                // which filters sorts by the meta.
                                for (c in ProgramCat.ALL) OptionChip(S.get(catLabel(c)), feed.query.category == c) { feed.setCategory(c) }
                                for (s in MarketSort.entries) OptionChip(S.get(when (s) {
                                    MarketSort.HOT -> S.sortHot
                                    MarketSort.NEW -> S.sortNew
                                    MarketSort.RANDOM -> S.sortRandom
                                }), feed.query.sort == s) { feed.setSort(s) }
                            }
                        }
                    }
                    // Adds the feed's rows to this list. Their add action calls programs.add.
                    feedItems(state, null) { programs.add(it) }
                }
                ProgMarketTab.MINE -> {
                    // The empty state waits for mineLoaded, so an empty list before the first load
                    // shows nothing.
                    if (programs.mineLoaded && programs.mine.isEmpty()) item {
                        EmptyState(Icons.Default.Share, S.get(S.progSharesEmpty), S.get(S.progSharesEmptyHint))
                    }
                    items(programs.mine, key = { it.id }) { l ->
                        Column(Modifier.progCard()) {
                            // Each share shows its review status as a coloured chip.
                            ProgramRow(l.name, l.note, programSummary(l.def)) { Chip(S.get(statusLabel(l.status)), statusTone(l.status)) }
                            // The review reason is shown only when the share has one.
                            l.reason?.let { Hint(S.get(S.reasonLabel).replace("%s", it)) }
                            // Only active shares can be withdrawn. The button is disabled while
                            // any withdraw is in progress.
                            if (l.active) TextButton(onClick = { withdrawing = l }, enabled = programs.withdrawBusy == null) {
                                Text(S.get(S.withdraw), color = FF.alert)
                            }
                        }
                    }
                }
            }
        }
    }
    // Draws whatever dialog programs.dialog holds, including the Install dialog set by installOn.
    ProgDialogs(state)
    pickingCoasterFor?.let { p ->
        AlertDialog(
            onDismissRequest = { pickingCoasterFor = null }, containerColor = FF.surface,
            title = { Text(S.get(S.progInstallWhich).replace("%s", p.name), color = FF.text) },
            text = {
                Column {
                    // Lists each qualifying coaster, using its serial number when the name is
                    // blank. Tapping one closes the chooser before installing.
                    for (d in coasters) Text(d.name.ifBlank { d.sn }, color = FF.text, modifier = Modifier.fillMaxWidth()
                        .clickable { pickingCoasterFor = null; installOn(d.sn, p) }.padding(vertical = 10.dp))
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { pickingCoasterFor = null }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
    // Confirming calls programs.withdraw for the held share. The third lambda clears the holder.
    withdrawing?.let { l -> ConfirmDialog(null, S.get(S.progWithdrawConfirm), S.get(S.withdraw), { withdrawing = null }) { programs.withdraw(l) } }
}
