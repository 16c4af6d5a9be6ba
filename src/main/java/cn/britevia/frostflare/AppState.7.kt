package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AppState(apiFactory: () -> FrostflareApi) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Main keeps the Compose
     * state writes on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Picture library: cached thumbnails and the in-progress custom layers
    var library by mutableStateOf(Library())
        internal set
    var thumbs by mutableStateOf<Map<String, ImageBitmap>>(emptyMap())
        internal set
    var framing by mutableStateOf<List<Layer>>(emptyList())
        internal set
    var framingSel by mutableStateOf(-1)

    // Custom GIF: frame names in order and the per-frame delay
    var gifFrames by mutableStateOf<List<String>>(emptyList())
        private set
    var gifDelayMs by mutableStateOf(GIF_DELAY_DEFAULT)

    var pictureBusy by mutableStateOf<Str?>(null)
        private set
    var libraryLoaded by mutableStateOf(false)
        internal set
    val libraryRefresh = Refresher()

    var galleryTab by mutableStateOf(GalleryTab.PICS)
    val galleryScroll = GalleryScroll()

    val market = MarketStore()

    val programs = ProgramStore()
    var editorBack by mutableStateOf(Route.PROGRAMS)
        private set
    /// Where leaving the programs tab returns to; `null` falls back to DEVICES.
    var progBack by mutableStateOf<Route?>(null)
        private set

    private fun saveAccountWatchlist(symbols: List<String>) = scope.launch {
        try {
            // The list returned by the server replaces the local one, not the list that was sent.
            accountWatchlist = api().setAccountWatchlist(symbols)
            loadAccountWatchlist()
            // The device watchlist is only reloaded when a device is selected.
            if (selected != null) {
                loadDeviceWatchlist()
            }
        } catch (e: Throwable) {
            fail(e)
        }
    }

    /** Symbol search; any failure yields an empty list. */
    suspend fun searchSymbols(q: String?): List<SymbolHit> =
        runCatching { api().searchSymbols(q) }.getOrDefault(emptyList())

    fun addSymbol(symbol: String) {
        // Input is trimmed, and blank or already-present symbols are ignored. removeSymbol does
        // not trim.
        val s = symbol.trim()
        if (s.isNotBlank() && s !in accountWatchlist.symbols) {
            saveAccountWatchlist(accountWatchlist.symbols + s)
        }
    }

    fun removeSymbol(symbol: String) = saveAccountWatchlist(accountWatchlist.symbols - symbol)

    /** Adds the quant watchlist's symbols that the account watchlist lacks. */
    fun importFromQuant() {
        val quant = quantWatchlist ?: return
        // distinct() adds a symbol listed twice in the quant list only once, so the reported count
        // matches what is added.
        val fresh = quant.map { it.symbol }.filter { it !in accountWatchlist.symbols }.distinct()
        if (fresh.isEmpty()) {
            setNotice(S.get(S.importNothingNew))
            return
        }
        saveAccountWatchlist(accountWatchlist.symbols + fresh)
        // The notice is shown as soon as the save is launched. A failed save is reported
        // separately through fail.
        setNotice(S.get(S.importedN).replace("%d", fresh.size.toString()))
    }

    fun setQuantAlerts(on: Boolean) = scope.launch {
        val settings = quantSettings ?: return@launch
        // Optimistic update, reverted on failure
        quantSettings = settings.copy(on)
        try {
            quantSettings = api().setQuantAlerts(on)
        } catch (e: Throwable) {
            quantSettings = settings
            fail(e)
        }
    }

    /** Show or hide one preset: clears its bit in the `prog_hide` mask when shown, sets it otherwise. */
    fun setPresetShown(p: ProgramPreset, shown: Boolean) {
        // Start from the pending command's `want`, else the device's current bits.
        val cmd = pendingFor("prog_hide")
        val want = cmd?.want
        // A pending command's value wins so quick toggles build on each other. With neither a
        // pending want nor a known device phide, nothing is sent.
        var draft = if (want is Int) want else device?.state?.phide ?: return
        val bit = p.bit
        // Example: draft 0b0110 with bit 0b0010 gives 0b0100 when shown and stays 0b0110 when
        // hidden.
        draft = if (shown) (draft and bit.inv()) else (draft or bit)
        // keep only the preset bits (1..10)
        draft = draft and 0x7fe
        control(
            "prog_hide", want = draft,
            matches = { it.phide == draft },
            block = { api, id -> api.setProgHide(id, draft) },
        )
    }

    /** Start program `value`, or stop with "none". */
    fun startProgram(value: String) =
        control("program",
            if (value == "none") {
                S.progStopped
            } else {
                S.progStarted
            },
            value,
            { it.prog == value },
            { api, id -> api.startProgram(id, value) })

    /** Install `p` into custom slot `slot`. */
    fun installProgram(slot: Int, p: ProgramView) =
        control("prog_slot_$slot", S.progInstalled, p.id, { it.slotPid(slot) == p.id },
            { api, id -> api.installProgram(id, slot, p.id) })

    /** Clear custom slot `slot`. */
    fun removeProgramSlot(slot: Int) =
        control("prog_slot_$slot", S.progRemoved, "", { it.slotPid(slot) == null },
            { api, id -> api.removeProgramSlot(id, slot) })

    /** Load the programs and open the programs page. */
    fun openPrograms() {
        programs.load()
        route = Route.PROGRAMS
    }

    fun openProgramEditor() {
        // The editor returns to the market only when it was opened from there.
        editorBack = if (route == Route.PROG_MARKET) Route.PROG_MARKET else Route.PROGRAMS
        route = Route.PROGRAM_EDIT
    }

    fun closeProgramEditor() {
        programs.closeEditor()
        route = editorBack
    }

    fun openProgramMarket() {
        programs.loadMeta()
        programs.setTab(ProgMarketTab.BROWSE)
        progBack = Route.PROGRAMS
        route = Route.PROG_MARKET
    }

    /// Entered as a bottom tab: leaving goes back to DEVICES.
    fun openProgramsTab() {
        progBack = null
        route = Route.PROG_MARKET
    }

    /// Return to where the programs tab was entered from, DEVICES by default.
    fun leaveProgramsTab() {
        val back = progBack
        route = back ?: Route.DEVICES
        // Cleared so a later bottom-tab entry does not inherit an old return route.
        progBack = null
    }

    /**
     * Failures are dropped here, unlike refreshLibrary.
     */
    fun loadLibrary() = scope.launch { runCatching { fetchLibrary() } }

    fun refreshLibrary(pull: Boolean = false) = scope.launch {
        libraryRefresh.run(pull) { fetchLibrary() }
        market.refreshMine()
    }

}
