/*
 * Shows the selected coaster's program state next to the account's program library and the market
 * feed, all read from AppState and its ProgramStore. For the running program, the slots and the
 * hidden presets, a pending change's wanted value overrides the device state while it is
 * outstanding, so the requested state shows beside a ring. Actions either call AppState or store
 * methods or set store fields such as dialog, share and reporting. ProgDialogs, drawn after the
 * list here and in the editor, turns those fields into dialogs. The helpers below format the
 * names, temperatures and summaries used by both the library rows and the market cards.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * One coaster's programs: what runs now (with Stop), its eight custom slots (Start, Remove), the
 * library beside the program market ([ProgLibTab]), and the ten official programs, folded, each
 * shown or hidden on the coaster. Old firmware gets the update note; the library still works.
 */
@Composable
fun ProgramsScreen(state: AppState) {
    val programs = state.programs
    val device = state.device
    val st = device?.state
    // rememberSaveable keeps the chosen tab and the folded state across recreation of the screen.
    var libTab by rememberSaveable { mutableStateOf(ProgLibTab.MINE) }
    var presetsOpen by rememberSaveable { mutableStateOf(false) }
    // Market cards get an install action only when this is true.
    val canInstall = device?.online == true && st?.programsSupported == true
    // The effect re-runs on every tab change but starts the feed only when the market tab is
    // chosen.
    LaunchedEffect(libTab) { if (libTab == ProgLibTab.MARKET) programs.feed.start() }
    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(S.progTitle), onBack = { state.route = Route.DEVICE },
            action = { state.openProgramMarket() }, actionIcon = Icons.Default.Storefront)
        LazyColumn(Modifier.weight(1f)) {
            // With no device state or old firmware, the banner replaces both the running and slot
            // sections; the library below still shows.
            if (st == null || !st.programsSupported) item { Banner(S.get(S.progNeedsFirmware), FF.amber) }
            else item {
                Section(S.get(S.progNow)) {
                    // A pending start wins over st.prog; if its wanted value is not a String, the
                    // device's own value is used instead.
                    val pend = state.pendingFor("program")
                    val running = RunningProgram.of(pend?.want as? String ?: st.prog)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(runningName(state, running), color = FF.text, fontSize = 15.sp, modifier = Modifier.weight(1f))
                        if (pend != null) PendingRing()
                        // Stop starts the program "none"; it is hidden when nothing runs or the
                        // value cannot be read.
                        if (running != null && running != RunningProgram.None) TextButton(onClick = { state.startProgram("none") }) {
                            Text(S.get(S.progStop), color = FF.alert)
                        }
                    }
                }
                Section(S.get(S.progSlots)) {
                    Hint(S.get(S.progSlotsHint))
                    // The same slot count bounds the slot picker in the install dialog.
                    for (i in 0 until Schedule.MAX_ALARMS) Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(slotLine(state, i), color = if (st.slotPid(i) == null) FF.textMute else FF.text, fontSize = 14.sp,
                            modifier = Modifier.weight(1f).padding(vertical = 12.dp))
                        // Each slot has its own pending key, so a ring appears only on the slot
                        // being changed.
                        if (state.pendingFor("prog_slot_$i") != null) PendingRing()
                        if (st.slotPid(i) != null) {
                            // A slot is started as "user:" plus its zero-based index.
                            TextButton(onClick = { state.startProgram("user:$i") }) { Text(S.get(S.progStart)) }
                            TextButton(onClick = { state.removeProgramSlot(i) }) { Text(S.get(S.progRemove), color = FF.textDim) }
                        }
                    }
                }
            }
            item {
                Section(S.get(S.progLibrary)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OptionChip(S.get(S.progTabLibrary), libTab == ProgLibTab.MINE) { libTab = ProgLibTab.MINE }
                        OptionChip(S.get(S.progMarket), libTab == ProgLibTab.MARKET) { libTab = ProgLibTab.MARKET }
                        Spacer(Modifier.weight(1f))
                        // New does not open the editor directly: it first asks for a starting
                        // template.
                        if (libTab == ProgLibTab.MINE) TextButton(onClick = { programs.dialog = ProgDialog.Template }) { Text(S.get(S.progNew)) }
                    }
                    // Installing from the library opens the slot picker held in the store's
                    // dialog.
                    if (libTab == ProgLibTab.MINE) LibraryList(state) { programs.dialog = ProgDialog.Install(it) }
                    else Hint(S.get(if (canInstall) S.progPickMarketHint else S.progPickMarketNoInstall))
                }
            }
            // On the market side an added program goes straight on to choosing its slot.
            if (libTab == ProgLibTab.MARKET) feedItems(state, { p: ProgramView -> programs.dialog = ProgDialog.Install(p) }.takeIf { canInstall }) { l ->
                programs.add(l) { p -> if (p != null && canInstall) programs.dialog = ProgDialog.Install(p) }
            }
            // The presets section shows only when the coaster supports programs, like the running
            // and slot sections above.
            if (st != null && st.programsSupported) item {
                val pend = state.pendingFor("prog_hide")
                // A set bit in the mask hides that preset. The mask comes from the pending wanted
                // Int, else from st.phide, else 0, so everything is shown when it is unknown.
                val mask = pend?.want as? Int ?: st.phide ?: 0
                Section(S.get(S.progPresets)) {
                    Row(Modifier.fillMaxWidth().clickable { presetsOpen = !presetsOpen }, verticalAlignment = Alignment.CenterVertically) {
                        // (mask and bit) == 0 counts the shown presets. With 10 presets and two of
                        // their bits set in the mask, %s becomes 8 and %n becomes 10.
                        Text(S.get(S.progPresetsFolded).replace("%n", "${PROGRAM_PRESETS.size}")
                            .replace("%s", "${PROGRAM_PRESETS.count { mask and it.bit == 0 }}"),
                            color = FF.text, fontSize = 14.sp, modifier = Modifier.weight(1f).padding(vertical = 8.dp))
                        Icon(if (presetsOpen) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, tint = FF.textDim)
                    }
                    if (presetsOpen) {
                        Hint(S.get(S.progPresetsHint))
                        for (p in PROGRAM_PRESETS) Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.weight(1f)) {
                                // Checked means shown; setPresetShown receives the preset and the
                                // new shown value.
                                SwitchRow(null, S.get(p.name), S.get(p.hint), mask and p.bit == 0, pend != null, true) { state.setPresetShown(p, it) }
                            }
                            // Starts a new draft from the preset's definition, then opens the
                            // editor on it.
                            MoreMenu(S.get(S.progUseTemplate) to { programs.openNew(p.def); state.openProgramEditor() })
                        }
                    }
                }
            }
        }
    }
    ProgDialogs(state)
}

/** What a coaster runs, named: a preset's name, a slot's number and program, or manual. */
internal fun runningName(state: AppState, r: RunningProgram?): String = when (r) {
    // A value that could not be read (null) and an explicit none both read as nothing running.
    null, RunningProgram.None -> S.get(S.progNoneRunning)
    is RunningProgram.Preset -> S.get(r.preset.name)
    is RunningProgram.Slot -> slotLine(state, r.slot)
    is RunningProgram.Unknown -> S.get(S.progUnknown)
}

/** Slot [i] of the selected coaster as "1 · name"; a program not in the library is unknown. */
internal fun slotLine(state: AppState, i: Int): String {
    // Slot indexes are zero-based but shown from 1: slot 0 reads "1 · name".
    val pid = state.device?.state?.slotPid(i)
    // An occupied slot whose id is not found by byId is named unknown.
    val name = if (pid == null) S.get(S.progSlotEmpty) else state.programs.byId(pid)?.name ?: S.get(S.progUnknown)
    return "${i + 1} · $name"
}

/**
 * Any category other than cold or food, including an unrecognised string, is labelled hot.
 */
internal fun catLabel(cat: String): Str = when (cat) {
    ProgramCat.COLD -> S.progCatCold
    ProgramCat.FOOD -> S.progCatFood
    else -> S.progCatHot
}

/** A temperature in the chosen unit, to a tenth where it has one. */
internal fun progTemp(c: Double): String =
    "${((TempUnit.of(c) * 10).roundToInt() / 10.0).toString().removeSuffix(".0")} ${TempUnit.sign}"

/** "58 °C → 60 °C · 2 h · then off · compensated": the temperatures, the span and the ending. */
internal fun programSummary(def: ProgramDef): String {
    // Examples: 0 minutes gives no span part; 45 gives minutes; 120 gives 2 hours; 150 gives 2
    // hours 30 minutes.
    val m = def.spanMin
    val span = when {
        m == 0 -> null
        m < 60 -> S.get(S.progMinutes).replace("%d", "$m")
        m % 60 == 0 -> S.get(S.progHours).replace("%d", "${m / 60}")
        else -> S.get(S.progHoursMinutes).replace("%h", "${m / 60}").replace("%m", "${m % 60}")
    }
    // Only neighbouring equal temperatures are merged, after rounding and unit conversion: 58, 58,
    // 60 gives "58 °C → 60 °C", while 58, 60, 58 keeps all three. A null span is dropped by
    // listOfNotNull.
    return listOfNotNull(
        def.pts.map { progTemp(it.c) }.fold(emptyList<String>()) { acc, t -> if (acc.lastOrNull() == t) acc else acc + t }.joinToString(" → "),
        span,
        S.get(if (def.end == ProgramEnd.OFF) S.progEndOffShort else S.progEndHoldShort),
        if (def.comp) S.get(S.progCompShort) else null,
    ).joinToString(" · ")
}

/**
 * The outer padding comes before the background, so it is a margin outside the card; the last 12
 * dp pads the content inside the border.
 */
internal fun Modifier.progCard() = fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
    .background(FF.surface, RoundedCornerShape(14.dp)).border(1.dp, FF.hairline, RoundedCornerShape(14.dp)).padding(12.dp)

/** A program's name, note and summary, with [trailing] on the right. */
@Composable
internal fun ProgramRow(name: String, note: String, summary: String, trailing: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(name, color = FF.text, fontSize = 15.sp)
            // A blank note takes no line.
            if (note.isNotBlank()) Hint(note)
            Text(summary, color = FF.textDim, fontSize = 12.sp)
        }
        trailing()
    }
}

/** The ⋮ button and its menu of labelled actions. */
@Composable
internal fun MoreMenu(vararg items: Pair<String, () -> Unit>) {
    // Each menu keeps its own open flag.
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) { Icon(Icons.Default.MoreVert, S.get(S.moreActions), tint = FF.textDim) }
        DropdownMenu(open, { open = false }, containerColor = FF.surface) {
            // The menu closes before the chosen action runs.
            for ((label, action) in items) DropdownMenuItem({ Text(label) }, { open = false; action() })
        }
    }
}

/** The account's programs, each with its menu; [onInstall] takes one on to a coaster. */
@Composable
internal fun LibraryList(state: AppState, onInstall: (ProgramView) -> Unit) {
    val programs = state.programs
    Hint(S.get(S.progLibraryHint))
    // The empty note waits for loaded, so it is not shown while the library is still loading.
    if (programs.loaded && programs.library.isEmpty()) Hint(S.get(S.progLibraryEmpty), Modifier.padding(vertical = 8.dp))
    for (p in programs.library) ProgramRow(p.name, p.note, programSummary(p.def)) {
        // The ring marks the program whose delete is in flight.
        if (programs.deleting == p.id) PendingRing()
        // Use as template starts a new draft carrying this program's definition and note; Edit
        // opens the program itself.
        MoreMenu(
            S.get(S.progEdit) to { programs.openEdit(p); state.openProgramEditor() },
            S.get(S.progInstall) to { onInstall(p) },
            S.get(S.progShare) to { programs.openShare(p) },
            S.get(S.progUseTemplate) to { programs.openNew(p.def, note = p.note); state.openProgramEditor() },
            S.get(S.delete) to { programs.dialog = ProgDialog.Delete(p) },
        )
    }
}

/** The market feed as list items: cards, then the ring, error, empty note or next-page trigger. */
internal fun LazyListScope.feedItems(state: AppState, onInstall: ((ProgramView) -> Unit)?, add: (ProgramListing) -> Unit) {
    // Cards are keyed by listing id, so rows keep their state when pages are added.
    val feed = state.programs.feed
    items(feed.items, key = { it.id }) { ListingCard(state, it, onInstall, add) }
    item {
        when {
            // The checks run in order: loading beats an error, an error beats the empty note, and
            // the next-page trigger comes last.
            feed.loadingFirst || feed.loadingMore -> Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { PendingRing(24.dp) }
            // pageError is read again with a fallback, because a property of another object cannot
            // be smart-cast after the null check.
            feed.pageError != null -> Banner(feed.pageError ?: "", FF.alert, S.get(S.retry) to { feed.retry() })
            feed.loaded && feed.items.isEmpty() -> EmptyState(Icons.Default.Tune, S.get(S.progMarketEmpty), S.get(S.progMarketEmptyHint))
            // Shown when the list's end comes into view: load the next page.
            !feed.endReached -> LaunchedEffect(feed.items.size) { feed.loadMore() }
        }
    }
}

/** One shared program: author, kind and adds; add it, or (in the library already) install it. */
@Composable
internal fun ListingCard(state: AppState, l: ProgramListing, onInstall: ((ProgramView) -> Unit)?, add: (ProgramListing) -> Unit) {
    val programs = state.programs
    Column(Modifier.progCard()) {
        ProgramRow(l.name, l.note, programSummary(l.def)) {
            // Report, like Add below, is offered only when the listing's programId is null.
            if (l.programId == null) MoreMenu(S.get(S.report) to { programs.reporting = l })
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Hint(listOf(listingAuthor(l.origin?.author, l.official, l.origin), S.get(catLabel(l.cat)),
                S.get(S.addsN).replace("%d", "${l.adds}")).joinToString(" · "), Modifier.weight(1f))
            // The when below takes the first case that matches. An add in flight shows a ring.
            // Then, if a library copy exists and installing is allowed, Install is shown.
            // Otherwise an in-library chip is shown, or Add when programId is null. Any other case
            // shows nothing.
            val mine = programs.fromListing(l)
            when {
                l.id in programs.adding -> PendingRing()
                mine != null && onInstall != null -> TextButton(onClick = { onInstall(mine) }) { Text(S.get(S.progInstall)) }
                programs.inLibrary(l) -> Chip(S.get(S.progInLibrary), FF.ok)
                l.programId == null -> TextButton(onClick = { add(l) }) { Text(S.get(S.progAddToLibrary)) }
            }
        }
    }
}

/** A yes/no question. */
@Composable
internal fun ConfirmDialog(title: String?, body: String, confirm: String, onDismiss: () -> Unit, onConfirm: () -> Unit) = AlertDialog(
    onDismissRequest = onDismiss, containerColor = FF.surface,
    title = title?.let { { Text(it, color = FF.text) } },
    text = { Text(body, color = FF.text) },
    confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }) { Text(confirm, color = FF.alert) } },
    dismissButton = { TextButton(onClick = onDismiss) { Text(S.get(S.cancel), color = FF.textDim) } },
)

/** The programs pages' dialogs: install into a slot, delete, start from, share and report. */
@Composable
internal fun ProgDialogs(state: AppState) {
    val programs = state.programs
    // Closing only clears the dialog field; the share and report dialogs have their own state.
    val close = { programs.dialog = null }
    when (val d = programs.dialog) {
        is ProgDialog.Install -> AlertDialog(
            onDismissRequest = close, containerColor = FF.surface,
            title = { Text(S.get(S.progInstallTitle).replace("%s", d.p.name), color = FF.text) },
            text = {
                Column {
                    Hint(S.get(S.progInstallHint))
                    // Choosing a slot closes the dialog first and then installs; any slot can be
                    // chosen, including one already holding this program.
                    for (i in 0 until Schedule.MAX_ALARMS) Row(Modifier.fillMaxWidth().clickable { close(); state.installProgram(i, d.p) }
                        .padding(vertical = 10.dp)) {
                        Text(slotLine(state, i), color = FF.text, modifier = Modifier.weight(1f))
                        // Occupied slots say whether they already hold this program or would be
                        // replaced; empty slots say nothing.
                        state.device?.state?.slotPid(i)?.let { Hint(S.get(if (it == d.p.id) S.progSlotSame else S.progSlotReplace)) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = close) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
        is ProgDialog.Delete -> ConfirmDialog(S.get(S.progDeleteTitle), S.get(S.progDeleteBody).replace("%s", d.p.name), S.get(S.delete), close) {
            // After a delete confirmed from the editor, the editor is closed as well.
            programs.delete(d.p)
            if (state.route == Route.PROGRAM_EDIT) state.closeProgramEditor()
        }
        ProgDialog.Template -> AlertDialog(
            onDismissRequest = close, containerColor = FF.surface,
            title = { Text(S.get(S.progPickTemplate), color = FF.text) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The choices are a blank program, then each preset, then each library program
                    // (with its note). Choosing one closes this dialog, opens the draft and then
                    // the editor.
                    val starts = listOf(S.get(S.progBlank) to { programs.openNew() }) +
                        PROGRAM_PRESETS.map { p -> S.get(p.name) to { programs.openNew(p.def) } } +
                        programs.library.map { p -> p.name to { programs.openNew(p.def, note = p.note) } }
                    for ((label, open) in starts) Text(label, color = FF.text, modifier = Modifier.fillMaxWidth()
                        .clickable { close(); open(); state.openProgramEditor() }.padding(vertical = 10.dp))
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = close) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
        // With no dialog set nothing is drawn here, but the share and report dialogs below still
        // follow their own fields.
        null -> {}
    }
    programs.share?.let { d ->
        val quota = programs.meta.publish
        AlertDialog(
            onDismissRequest = { programs.closeShare() }, containerColor = FF.surface,
            title = { Text(S.get(S.progShareTitle), color = FF.text) },
            text = {
                Column {
                    Text(d.program.name, color = FF.text, fontSize = 15.sp)
                    OutlinedTextField(d.note, { d.note = it }, label = { Text(S.get(S.progShareNote)) }, modifier = Modifier.fillMaxWidth())
                    Hint(S.get(S.progShareReview), Modifier.padding(vertical = 4.dp))
                    // Suspension is checked before the remaining count. With 0 remaining and a
                    // limit of 5, the none-left note shows 5. The Share button is enabled only
                    // when not busy, not suspended and with some remaining.
                    Hint(when {
                        quota.suspended -> S.get(S.progShareSuspended)
                        quota.remaining <= 0 -> S.get(S.progShareNoneLeft).replace("%n", "${quota.limit}")
                        else -> S.get(S.progShareRemaining).replace("%d", "${quota.remaining}").replace("%n", "${quota.limit}")
                    })
                    d.error?.let { Text(it, color = FF.alert, fontSize = 13.sp) }
                }
            },
            confirmButton = {
                TextButton(onClick = { programs.submitShare() }, enabled = !d.busy && !quota.suspended && quota.remaining > 0) {
                    Text(S.get(S.progShare))
                }
            },
            dismissButton = { TextButton(onClick = { programs.closeShare() }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
    programs.reporting?.let { l ->
        var reason by remember(l.id) { mutableStateOf<String?>(null) }
        // Both the reason and the note are keyed on the listing id, so they start empty again when
        // another listing is reported.
        var note by remember(l.id) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { programs.reporting = null }, containerColor = FF.surface,
            title = { Text(S.get(S.progReportTitle), color = FF.text) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Reasons come from the store's meta. "unsafe" has its own label; every other
                    // reason goes through reasonLabel.
                    for (r in programs.meta.reportReasons) {
                        OptionChip(S.get(if (r == "unsafe") S.progReportUnsafe else reasonLabel(r)), reason == r) { reason = r }
                    }
                    OutlinedTextField(note, { note = it }, label = { Text(S.get(S.reportNote)) }, modifier = Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                TextButton(onClick = { reason?.let { programs.report(l, it, note) } }, enabled = reason != null && !programs.reportBusy) {
                    // Report is enabled only once a reason is chosen and no report is in flight.
                    Text(S.get(S.report), color = FF.alert)
                }
            },
            dismissButton = { TextButton(onClick = { programs.reporting = null }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
}
