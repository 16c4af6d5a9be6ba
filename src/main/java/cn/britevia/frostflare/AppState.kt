package cn.britevia.frostflare

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlin.math.abs

/**
 * Ten minutes of history, in ms.
 */
const val HISTORY_MS = 600_000L
const val POLL_MS = 3_000L
const val REFRESH_MIN_MS = 400L

const val CONFIRM_POLL_MS = 1_000L
const val CONFIRM_WINDOW_MS = 8_000L

/** Bottom-nav destinations. */
val TAB_ROUTES = listOf(Route.DEVICES, Route.WATCHLIST, Route.LIBRARY, Route.PROG_MARKET, Route.SETTINGS)

/** Decodes a library image: an .ffa1 pack into its frames and their delays,
 *  otherwise the bytes as a single JPEG with delay 0. Frames that fail to
 *  decode are skipped. */
fun decodeLibraryImage(bytes: ByteArray): Pair<List<ImageBitmap>, List<Int>> {
    val unpacked = CoasterImage.unpackFfa1(bytes)
    if (unpacked == null) {
        val frames = listOfNotNull(jpegToImageBitmap(bytes))
        // Empty when the JPEG fails to decode, otherwise a single delay 0.
        return frames to frames.map { 0 }
    }
    // Delay and frame stay paired, so a skipped frame does not shift the delays of later frames.
    val decoded = unpacked.mapNotNull { (idx, jpg) -> jpegToImageBitmap(jpg)?.let { idx to it } }
    return decoded.map { it.second } to decoded.map { it.first }
}

/**
 * App state & actions. Holds the Api instance, token, the device list,
 * active selection, notice/error, and each control action with per-command
 * refusal mapping + pending confirmation.
 *
 * The whole app model.
 *
 * [scope] should run on the main thread (SupervisorJob + Dispatchers.Main): it keeps one failed
 * launch from cancelling the others, and keeps the Compose state writes on the main thread.
 */
@Stable
class AppState(internal val scope: CoroutineScope, private val prefs: Prefs, private val transport: Transport = DefaultTransport, val ble: BleCentral = bleCentral()) {
    private var confirmJob: Job? = null
    private var displayJob: Job? = null
    private var downloadJob: Job? = null
    // Work running for the open overlay; cancelled when the overlay closes.
    private var overlayJob: Job? = null
    private var picJob: Job? = null
    private var previewJob: Job? = null
    private var settingsReturn: Route? = null

    // Bumped when a device state is adopted locally, so an older device fetch
    // that completes afterwards does not overwrite it.
    private var stateEpoch = 0

    var route by mutableStateOf(Route.LOGIN)

    /** Where the wiki returns to. */
    var wikiBack by mutableStateOf(Route.SETTINGS)
        private set

    /** Opens the wiki, remembering the page it was opened from. */
    fun openWiki() {
        // Opening the wiki from the wiki keeps the earlier return page, so back never lands on the
        // wiki itself.
        if (route != Route.WIKI) wikiBack = route
        route = Route.WIKI
    }

    var token by mutableStateOf<String?>(null)
    var accountEmail by mutableStateOf<String?>(null)
    /** The signed-in account's own id. */
    var accountId by mutableStateOf<Long?>(null)
    private var deviceList by mutableStateOf<List<Device>>(emptyList())

    /** Setting the device list also records a trend sample per device. */
    var devices
        get() = deviceList
        set(v) { deviceList = v; record(v) }

    /** SN → trend samples, oldest first. */
    var history by mutableStateOf<Map<String, List<TrendPoint>>>(emptyMap())
        private set

    private fun record(list: List<Device>) = recordAt(list, nowMs())

    /** Records [list] at [now]: at most one sample per online device every 2s,
     *  keeping the last 10 min. */
    internal fun recordAt(list: List<Device>, now: Long) {
        // Build the new map on a copy and assign it once, so observers see a single change per
        // call.
        val h = history.toMutableMap()
        for (d in list) {
            // A device is skipped, and its history left as is, when it has no state, no plate
            // reading, or is offline.
            val s = d.state ?: continue
            val plate = s.plateC ?: continue
            if (!d.online) continue
            val cur = h[d.sn].orEmpty()
            // Throttle against the newest stored point. With a sample at t=0, a call at 1_500 is
            // skipped and one at 2_000 is kept.
            if (cur.isNotEmpty() && now - cur.last().t < 2_000L) continue
            // Only this device's list is trimmed to the last 10 min (600_000 ms). Devices that get
            // no new sample keep their older points.
            h[d.sn] = (cur + TrendPoint(now, plate, s.powerW)).filter { now - it.t <= HISTORY_MS }
        }
        history = h
    }

    var selected by mutableStateOf<String?>(null)
    var quantWatchlist by mutableStateOf<List<WatchItem>?>(null)
    var deviceWatchlist by mutableStateOf(DeviceWatchlist())
    var accountWatchlist by mutableStateOf(DeviceWatchlist())
    var quantSettings by mutableStateOf<QuantSettings?>(null)
    var registering by mutableStateOf(false)
    var codeSent by mutableStateOf(false)
    var loading by mutableStateOf(false)
    var busy by mutableStateOf<String?>(null)
    var pending by mutableStateOf<PendingCmd?>(null)
        internal set

    /** The pending command for [control] on the selected device, if any. */
    fun pendingFor(control: String): PendingCmd? {
        val p = pending
        // A pending command counts only when both its device and its control match the current
        // selection.
        return if (p == null || p.sn != selected || p.control != control) null else p
    }

    var refreshStatus by mutableStateOf<RefreshStatus>(RefreshStatus.Idle)
        internal set
    var refreshByPull by mutableStateOf(false)
        private set
    var fetchedAtMs: Long by mutableStateOf(0L)
        internal set

    var error by mutableStateOf<String?>(null)
    var notice by mutableStateOf<String?>(null)

    /**
     * The lambdas let api() and accountEmail be read on each use, so later sign-in changes are
     * seen.
     */
    val addFlow: AddDeviceFlow = AddDeviceFlow(scope, { api() }, ble, { accountEmail })
    val cashier: Cashier = Cashier(scope, { api() }) { sn, from -> activationDone(sn, from) }
    val wifiFlow: WifiFlow = WifiFlow(scope, ble)
    private val account: AccountApi = AccountApi(transport)
    internal val updater: Updater = Updater()

    // Restore language, temperature unit and a saved session from prefs.
    init {
        prefs.load()
        // Any stored value other than "en" falls back to ZH.
        S.lang = if (prefs.get("lang", "zh") == "en") Lang.EN else Lang.ZH
        TempUnit.fahrenheit = prefs.get("temp_unit", "c") == "f"
        // A blank stored token counts as no session, leaving the route at LOGIN.
        prefs.get("token", "").ifBlank { null }?.let {
            token = it
            accountEmail = prefs.get("email", "").ifBlank { null }
            route = Route.DEVICES
        }
    }

    var update: UpdateState by mutableStateOf(UpdateState.Idle)
        internal set

    /** Display settings just pushed for a device, shown in place of the
     *  device's own until released or 15 s have passed. */
    var displayPending by mutableStateOf<Pair<String, DisplaySettings>?>(null); private set

    // ── Per-device programmes ──────────────────────────────────────
    var schedules by mutableStateOf<Map<String, Schedule>>(emptyMap()); internal set

    /** A just-submitted countdown with its device and submit time. */
    private var pendingCountdown by mutableStateOf<PendingCountdown?>(null)
    private data class PendingCountdown(val sn: String, val c: Countdown, val atMs: Long)

    var clocks by mutableStateOf<Map<String, List<Clock>?>>(emptyMap())
        internal set
    var clocksReadFailed by mutableStateOf<Set<String>>(emptySet())
        private set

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

    /** Background library refresh; a quiet fetch that succeeds reports to it. */
    val libraryRefresh: Refresher = Refresher { message(it) }

    internal var galleryTab by mutableStateOf(GalleryTab.MINE)
    internal val galleryScroll: GalleryScroll = GalleryScroll()
    val market: MarketStore = MarketStore(
        scope,
        { api() },
        { message(it) },
        { notice = it },
        { error = it },
        { fetchLibrary() },
        { id, name -> renamedLocally(id, name) },
    )
    val programs: ProgramStore = ProgramStore(
        scope,
        { api() },
        { message(it) },
        { notice = it },
        { error = it },
    )
    var editorBack by mutableStateOf(Route.PROGRAMS)
        private set
    /// Where leaving the programs tab returns to; `null` falls back to DEVICES.
    var progBack by mutableStateOf<Route?>(null)
        private set

    var overlayFor by mutableStateOf<OverlayFor?>(null)
        private set

    var overlayLayout by mutableStateOf(CustomLayout.forPicture(null))

    var overlayFrames by mutableStateOf<List<ImageBitmap>>(emptyList())
        private set

    var overlayDelays by mutableStateOf<List<Int>>(emptyList())
        private set

    var overlayFallback by mutableStateOf<ImageBitmap?>(null)
        private set

    var overlayNaming by mutableStateOf(false)

    // The route the overlay was opened from, and returns to when it closes.
    private var overlayFrom: Route = Route.LIBRARY

    var firmware by mutableStateOf<FwRelease?>(null)
        private set
    var firmwareBusy by mutableStateOf(false)
        private set

    // The image the preview window shows.
    var preview by mutableStateOf<LibraryImage?>(null)
        private set
    var previewLayoutOnly by mutableStateOf(false)
        private set
    var picPending by mutableStateOf<LibraryImage?>(null)
        internal set
    var picUnconfirmed by mutableStateOf(false)
        internal set
    var previewForDevice by mutableStateOf(false)
        private set
    private var previewFrom: Route = Route.DEVICE

    // The frames the preview shows.
    var previewFrames by mutableStateOf<List<ImageBitmap>>(emptyList())
        private set

    // Per-frame delays, parallel to [previewFrames].
    var previewDelays by mutableStateOf<List<Int>>(emptyList())
        private set
    var previewLoading by mutableStateOf(false)
        private set

    var customLayout by mutableStateOf(CustomLayout())

    var previewWeather by mutableStateOf<WeatherBrief?>(null)
        private set
    var previewWeatherLoading by mutableStateOf(false)
        private set
    var settingsEdit by mutableStateOf<String?>(null)
    var sending by mutableStateOf(false)
        private set

    private var reapplyJob: Job? = null

    var bootstrapped = false
    private var geocodeJob: Job? = null
    private var geocodeSig: String? = null
    private var restored = false

    /* ---------- 设地点（搜索 → 应用）---------- */

    var places: List<Place>? by mutableStateOf<List<Place>?>(null)
        internal set
    var placesQuery: String by mutableStateOf("")

    /* ---------- mall：列表详情路由切换 ---------- */
    var listingBack: Route by mutableStateOf(Route.LIBRARY)  // 详情返回到发起入口
        private set

    /* ---------- 选图 ---------- */
    var pickTab: PickTab by mutableStateOf(PickTab.MINE)

    fun openAdd() {
        addFlow.reset()
        route = Route.ADD
    }

    fun leaveAdd() {
        // A finished add flow means the device list changed.
        val done = addFlow.phase == AddPhase.DONE
        addFlow.reset()
        route = Route.DEVICES
        if (done) {
            refresh()
        }
    }

    fun finishAdd(name: String) {
        val serial = addFlow.serial
        if (serial == null) {
            leaveAdd()
            return
        }
        val boundName = addFlow.boundName
        scope.launch { FinishAdd(name, boundName, this@AppState, serial).run() }
    }

    fun openCashier(sn: String, from: CashierFrom) {
        cashier.open(sn, from, if (from == CashierFrom.GUIDE) addFlow.offer else null)
        route = Route.ACTIVATE
    }

    fun closeCashier() {
        if (cashier.success) {
            activationDone(cashier.sn, cashier.from)
            return
        }
        cashier.close()
        if (cashier.from == CashierFrom.GUIDE) {
            route = Route.ADD
            addFlow.check()
        } else {
            route = Route.DEVICE
        }
    }

    private fun activationDone(sn: String, from: CashierFrom) {
        cashier.close()
        if (from == CashierFrom.GUIDE) {
            route = Route.ADD
            addFlow.activated()
        } else {
            devices = devices.map { if (it.sn == sn) it.copy(activated = true) else it }
            selected = sn
            route = Route.DEVICE
            refreshDevice()
        }
    }

    internal fun markNotActivated(sn: String) {
        devices = devices.map { if (it.sn == sn) it.copy(activated = false) else it }
    }

    fun openWifi() {
        val sn = selected ?: return
        route = Route.WIFI
        wifiFlow.open(sn)
    }

    fun closeWifi() {
        wifiFlow.close()
        route = Route.DEVICE_SETTINGS
    }

    internal fun api(): FrostflareApi = FrostflareApi(token ?: "", transport)

    val device: Device?
        get() = devices.firstOrNull { it.sn == selected }

    val updateSupported: Boolean
        get() = updater.supported

    val versionName: String
        get() = updater.currentVersionName()

    fun checkUpdate(explicit: Boolean = false) {
        if (updater.supported && token != null && update !is UpdateState.Downloading) {
            scope.launch { checkUpdateBody(explicit) }
        }
    }

    val updateMandatory: Boolean
        get() = isMandatory((update as? UpdateState.Available)?.release, updater.currentVersionCode())

    fun downloadUpdate(rel: Release) {
        if (!updater.canInstall()) {
            updater.openInstallPermission()
            return
        }
        val previous = downloadJob
        downloadJob = scope.launch { DownloadUpdate(previous, this@AppState, rel).run() }
    }

    fun pauseUpdate() {
        downloadJob?.cancel()
        (update as? UpdateState.Downloading)?.let { update = UpdateState.Available(it.release) }
    }

    fun installUpdate() {
        (update as? UpdateState.Ready)?.let { updater.install(it.path) }
    }

    fun dismissUpdate() {
        update = UpdateState.Idle
    }

    fun setLanguage(l: Lang) {
        S.lang = l
        prefs.put("lang", if (l == Lang.EN) "en" else "zh")
    }

    fun setFahrenheit(f: Boolean) {
        TempUnit.fahrenheit = f
        prefs.put("temp_unit", if (f) "f" else "c")
    }

    // Maps API error codes to localized text.
    internal fun message(e: Throwable): String {
        if (e !is ApiError) return e.message ?: S.get(S.networkError)
        if (e.code == "network") return S.get(S.networkError)
        return when (e.code) {
            "email_taken" -> S.get(S.errEmailTaken)
            "library_full" -> S.get(S.libraryFull)
            "offline" -> S.get(S.bgOffline)
            "disposable_email" -> S.get(S.errDisposable)
            "weak_password" -> S.get(S.errWeakPassword)
            "no_program" -> S.get(S.progErrNoProgram)
            "invalid_email" -> S.get(S.errInvalidEmail)
            "code_daily_max" -> S.get(S.errCodeCooldown)
            "bad_program" -> S.get(S.progErrInvalid)
            "code_cooldown" -> S.get(S.errCodeCooldown)
            "bad_credentials" -> S.get(S.loginFailed)
            "bad_code" -> S.get(S.errBadCode)
            else -> "${e.code} (${e.status})"
        }
    }

    internal fun fail(e: Throwable) {
        // A device that lost its activation is marked instead of showing an error.
        if (e is ApiError && e.status == 403 && e.code == "not_activated") {
            selected?.let { markNotActivated(it) }
            return
        }
        error = message(e)
    }

    fun login(email: String, password: String): Job = scope.launch {
        loading = true
        error = null
        try {
            signedIn(account.login(email.trim(), password))
        } catch (e: Throwable) {
            error = if (e is ApiError && e.status == 401) S.get(S.loginFailed) else message(e)
        } finally {
            loading = false
        }
    }

    fun sendCode(email: String): Job = scope.launch {
        loading = true
        error = null
        notice = null
        try {
            account.sendCode(email.trim())
            codeSent = true
            notice = S.get(S.codeSent)
        } catch (e: Throwable) {
            fail(e)
        } finally {
            loading = false
        }
    }

    fun register(email: String, password: String, code: String): Job = scope.launch {
        loading = true
        error = null
        try {
            signedIn(account.register(email.trim(), password, code.trim()))
        } catch (e: Throwable) {
            fail(e)
        } finally {
            loading = false
        }
    }

    fun toggleRegister() {
        registering = !registering
        error = null
        notice = null
        codeSent = false
    }

    private fun applyAccount(a: JsonObject) {
        a["id"]?.toString()?.trim('"')?.toLongOrNull()?.let { accountId = it }
        a["email"]?.toString()?.trim('"')?.takeIf { it.isNotBlank() }?.let {
            accountEmail = it
            prefs.put("email", it)
        }
    }

    private suspend fun signedIn(t: String) {
        token = t
        prefs.put("token", t)
        // A failed account lookup does not block sign-in.
        runCatching { applyAccount(account.me(t)) }
        registering = false
        codeSent = false
        route = Route.DEVICES
        loadAll()
    }

    fun signOut() {
        // Everything tied to the account - devices, watchlists, quant
        // settings, library and gallery state - must not survive into the
        // next session.
        token = null; accountEmail = null; accountId = null
        devices = emptyList()
        quantWatchlist = null; deviceWatchlist = DeviceWatchlist(); accountWatchlist = DeviceWatchlist()
        quantSettings = null
        library = Library(); libraryLoaded = false
        libraryRefresh.status = RefreshStatus.Idle; libraryRefresh.fetchedAtMs = 0L
        market.reset(); programs.reset()
        galleryTab = GalleryTab.MINE; gifFrames = emptyList(); thumbs = emptyMap(); framing = emptyList()
        selected = null
        prefs.put("token", "")
        prefs.put("email", "")
        route = Route.LOGIN
    }

    fun refresh(pull: Boolean = false) = scope.launch { loadAll(pull) }
    fun refreshDevice(pull: Boolean = false) = scope.launch {
        // Read once when the coroutine starts, so a selection change mid-refresh does not retarget
        // it.
        val sn = selected
        tracked(pull) { refreshDevice(this@AppState, sn) }
    }

    /**
     * Runs one refresh as a tracked unit: `Running` for at least 400ms, then
     * Done/Failed. Returns false without running if a refresh is already in
     * progress.
     */
    private suspend fun tracked(pull: Boolean, block: suspend () -> Unit): Boolean {
        // A second refresh while one runs is dropped rather than queued, and the caller gets
        // false.
        if (refreshStatus is RefreshStatus.Running) return false
        refreshByPull = pull
        refreshStatus = RefreshStatus.Running
        val start = nowMs()
        val result = runCatching { block() }
        // Pads short refreshes so Running stays visible: a block taking 150ms is followed by a
        // 250ms delay, while one over 400ms gets none.
        val remaining = REFRESH_MIN_MS - (nowMs() - start)
        if (remaining > 0) delay(remaining)
        refreshStatus = result.fold(
            onSuccess = { RefreshStatus.Done(nowMs()) },
            onFailure = { RefreshStatus.Failed(message(it), nowMs()) },
        )
        return result.isSuccess
    }

    /** Device fetch only - watchlists/settings belong to load-all. */
    internal suspend fun fetchDevices() {
        // Captured before the request so that an adopt() during the fetch, which bumps the epoch,
        // keeps its newer state.
        val epoch = stateEpoch
        val fetched = api().devices()
        if (epoch == stateEpoch) devices = fetched
        fetchedAtMs = nowMs()
        if (refreshStatus is RefreshStatus.Failed) refreshStatus = RefreshStatus.Idle
    }

    internal fun adopt(sn: String, st: DeviceState?) {
        // A null state leaves both the devices and the epoch untouched.
        if (st == null) return
        stateEpoch++
        devices = devices.map { if (it.sn == sn) it.copy(online = true, state = st) else it }
        fetchedAtMs = nowMs()
    }

    private suspend fun loadAll(pull: Boolean = false) {
        // Without a token there is nothing to load.
        token ?: return
        loading = true
        error = null
        // Only the device fetch can fail the load.
        val ok = tracked(pull) { fetchDevices() }
        loading = false
        // Also taken when another refresh was already running, so account, watchlist and settings
        // are not reloaded then.
        if (!ok) return
        // Second-order data is best-effort: a failed account, watchlist or
        // settings call must not fail the whole load.
        runCatching { applyAccount(account.me(token!!)) }
        quantWatchlist = runCatching { api().watchlist() }.getOrNull()
        quantSettings  = runCatching { api().quantSettings() }.getOrNull()
    }

    /**
     * Runs a control command on the selected device: marks it busy, clears
     * error and notice, records the pending command and launches the request.
     * Returns null when no device is selected.
     */
    private fun control(
        control: String,
        done: Str? = null,
        want: Any? = null,
        matches: ((DeviceState) -> Boolean)? = null,
        block: suspend (FrostflareApi, String) -> CmdAccepted,
    ): Job? {
        val sn = selected ?: return null
        busy = control
        error = null
        notice = null
        // A new command replaces the previous confirmation loop. That loop would otherwise keep
        // re-fetching for a command that is no longer pending.
        confirmJob?.cancel()
        val cmd = PendingCmd(sn, control, want, matches)
        pending = cmd
        // The answer is handled by controlBody: offline, applied, refused or not yet confirmed.
        return scope.launch { controlBody(block, sn, cmd, done) }
    }

    /** Drops the pending command and any pending display/countdown of its device. */
    internal fun release(p: PendingCmd) {
        // Identity checks keep an older command from clearing a newer one's pending state.
        if (pending === p) pending = null
        if (displayPending?.first == p.sn) displayPending = null
        if (pendingCountdown?.sn == p.sn) pendingCountdown = null
    }

    /** Notice text for a refusal code. */
    internal fun refusal(err: String?): Str = when (err) {
        "malformed" -> S.refusedMalformed
        "blocked" -> S.refusedBlocked
        "busy" -> S.refusedBusy
        "range" -> S.refusedRange
        else -> S.refusedUnknown
    }

    /** Re-fetches devices once a second, at most 8 times, until the device's
     *  state matches the pending command; then clears it if still pending. */
    internal fun confirmFast(sn: String, p: PendingCmd) {
        confirmJob?.cancel()
        confirmJob = scope.launch {
            var i = 0
            // Stops early once another command replaces this one. The loop lasts at most about 8
            // s.
            while (i < 8 && pending === p) {
                delay(CONFIRM_POLL_MS)
                // Fetch failures are ignored so one bad round does not end the confirmation.
                runCatching { fetchDevices() }
                val state = devices.firstOrNull { it.sn == sn }?.state
                if (state != null && p.matches?.invoke(state) == true) break
                i++
            }
            // Clears the pending command even if the device never matched, so it cannot stay
            // pending forever.
            if (pending === p) pending = null
        }
    }

    /** Foreground poll: refreshes the device list every 3 s while signed in. */
    suspend fun pollWhileVisible() {
        while (true) {
            delay(POLL_MS)
            // Signing out ends the loop. The first refresh comes 3 s after the call, not at once.
            if (token == null) return
            runCatching { fetchDevices() }
        }
    }

    // ── Actions ────────────────────────────────────────────────────
    fun setPower(on: Boolean) = control("power",
        want = on, matches = { it.on == on }, block = setPowerAction(on))

    /**
     * Confirmation compares the Double exactly, so the device must echo the same value.
     */
    fun setTarget(c: Double) = control("target",
        want = c, matches = { it.targetC == c }, block = AppStateSetTarget(c))

    fun setMode(m: PowerMode) = control("mode",
        want = m, matches = { PowerMode.of(it.mode) == m }, block = setModeAction(m))

    fun setDir(d: DirMode) = control("dir",
        want = d, matches = { DirMode.of(it.dir) == d }, block = setDirAction(d))

    fun setDewGuard(on: Boolean) = control("dew_guard",
        want = on, matches = { it.dewGuard == on }, block = setDewGuardAction(on))

    fun setClockSound(on: Boolean) = control("clock_sound",
        want = on, matches = { it.clockSound == on }, block = setClockSoundAction(on))

    fun setCupComp(on: Boolean, pct: Int) = control("cup_comp",
        want = CupComp(on, pct),
        matches = { it.cupComp == on && it.cupPct == pct }, block = setCupCompAction(on, pct))

    fun setAutoOff(min: Int) = control("auto_off",
        want = min, matches = { it.autoOff == min }) { a, sn -> setAutoOff(a, sn, min) }

    fun setFanCaps(c: FanCaps) = control("fan_cap",
        want = c, matches = { it.fanCaps == c }, block = setFanCapsAction(c))

    fun setBrightness(pct: Int) = control("brightness",
        want = pct, matches = { it.bright == pct }) { a, sn -> setBrightness(a, sn, pct) }

    fun displayShown(d: Device): DisplaySettings? {
        // Pending settings for another device are never shown here.
        return displayPending?.takeIf { it.first == d.sn }?.second ?: d.state?.display
    }

    /** Pushes display settings to the selected device. */
    fun setDisplay(ds: DisplaySettings) {
        val sn = selected ?: return
        val mine = sn to ds
        displayPending = mine
        displayJob?.cancel()
        // The identity check stops an older timer from clearing settings pushed later.
        displayJob = scope.launch { delay(15000); if (displayPending === mine) displayPending = null }
        control("display", want = ds, matches = { it.display == ds }, block = setDisplayAction(ds))
    }

    val schedule: Schedule get() {
        val base = schedules[selected] ?: Schedule()
        // The device's own countdown, if it reports one.
        val reported = device?.state?.countdown
        // A countdown pushed for this device less than 15 s ago wins while it
        // differs from the device's.
        val p = pendingCountdown?.takeIf { it.sn == selected && nowMs() - it.atMs < 15000 }
        // The pushed value is used only while it differs from the device's. Example:
        // Countdown(true, 30) pushed 5 s ago while the device still reports another value shows
        // the pushed one. Once the device reports the same value, or after 15 s, the device's
        // value is used.
        val pushed = p?.c?.takeIf { reported != it }
        val shown = when {
            pushed != null -> pushed
            // With no countdown from the device, the locally stored one is shown.
            reported == null -> base.countdown
            else -> reported
        }
        return base.copy(countdown = shown)
    }

    /** Stores the schedule locally and pushes it in full. */
    private fun pushSchedule(next: Schedule) {
        val sn = selected ?: return
        /**
         * Stored before the request, so the local copy stays even if the push fails.
         */
        schedules = schedules + (sn to next)
        /**
         * No matcher is given, so the pending command is released as soon as the request is
         * accepted.
         */
        control("schedule", done = S.scheduleSaved) {
            a, s -> pushSchedule(a, s, next)
        }
    }

    /** Starts or stops the countdown; the new value is stored locally and
     *  shown as pending until the device echoes it. */
    fun setCountdown(on: Boolean, minutes: Int = schedule.countdown.min) {
        val sn = selected ?: return
        val target = Countdown(on, minutes)
        // Built from the stored schedule, keeping its alarms and replacing only the countdown.
        val next = (schedules[sn] ?: Schedule()).copy(countdown = target)
        schedules = schedules + (sn to next)
        pendingCountdown = PendingCountdown(sn, target, nowMs())
        control("schedule", want = target, matches = { it.countdown == target }, block = setCountdownAction(target))
    }

    fun addAlarm(a: Alarm = Alarm.fresh()) {
        // At most 8 alarms; further adds are silently ignored.
        if (schedule.alarms.size >= Schedule.MAX_ALARMS) return
        pushSchedule(schedule.copy(alarms = schedule.alarms + a))
    }

    fun updateAlarm(index: Int, a: Alarm) {
        // An out-of-range index is ignored rather than thrown.
        if (index !in schedule.alarms.indices) return
        pushSchedule(schedule.copy(alarms = schedule.alarms.toMutableList().also { it[index] = a }))
    }

    fun removeAlarm(index: Int) {
        if (index !in schedule.alarms.indices) return
        pushSchedule(schedule.copy(alarms = schedule.alarms.filterIndexed { i, _ -> i != index }))
    }

    /** Save a device's alarm clocks (replaces the list wholesale), same pending+confirm pattern. */
    fun setClocks(next: List<Clock>): Job? {
        // More than 8 clocks is refused: no command is sent and null is returned.
        if (next.size > Clock.MAX) return null
        return control("clocks", S.clocksSaved, next, block = setClocksAction(next))
    }

    /** Re-reads the device's clocks once a second, at most 8 times, until they equal [want];
     *  then clears the pending clocks command for that device. */
    suspend fun confirmClocks(sn: String, want: List<Clock>) {
        repeat(8) {
            delay(CONFIRM_POLL_MS)
            // A failed read is swallowed here and just uses up one of the eight tries; readClocks
            // has already marked the device in clocksReadFailed.
            runCatching { readClocks(sn) }
            if (clocks[sn] == want) {
                // Clear pending only if it is still this device's clocks command, so a newer
                // command for another device or control is not dropped.
                if (pending?.takeIf { it.sn == sn && it.control == "clocks" } != null) pending = null
                return
            }
        }
    }

    fun addClock(c: Clock) {
        val list = clocks[selected] ?: return
        if (list.size >= Clock.MAX) return
        setClocks(list + c)
    }

    fun updateClock(index: Int, c: Clock) {
        val list = clocks[selected] ?: return
        if (index !in list.indices) return
        setClocks(list.toMutableList().also { it[index] = c })
    }

    fun removeClock(index: Int) {
        val list = clocks[selected] ?: return
        if (index !in list.indices) return
        setClocks(list.filterIndexed { i, _ -> i != index })
    }

    fun syncClock(): Job? = control("clock", S.clockSyncSent, block = AppStateSyncClock())

    suspend fun readClocks(sn: String) {
        try {
            clocks = clocks + (sn to api().settings(sn).clocks)
            clocksReadFailed = clocksReadFailed - sn
        } catch (e: Throwable) {
            clocksReadFailed = clocksReadFailed + sn
            // Rethrown after marking the failure so callers can react; loadClocks and
            // confirmClocks ignore it.
            throw e
        }
    }

    fun loadClocks() = scope.launch {
        val sn = selected ?: return@launch
        runCatching { readClocks(sn) }
    }

    /** A device's alarm clocks: the wanted list of a pending clocks command for it, else the saved list. */
    @Suppress("UNCHECKED_CAST")
    fun clocksShown(sn: String): List<Clock>? =
        pending?.takeIf { it.sn == sn && it.control == "clocks" }?.want as? List<Clock>
            ?: clocks[sn]

    fun loadDeviceWatchlist() = scope.launch {
        val sn = selected ?: return@launch
        // Any load failure shows an empty watchlist instead of an error.
        deviceWatchlist = runCatching { api().deviceWatchlist(sn) }.getOrDefault(DeviceWatchlist())
    }

    fun setVisible(symbol: String, visible: Boolean) = scope.launch {
        val sn = selected ?: return@launch
        val prev = deviceWatchlist
        // distinct() keeps hiding the same symbol twice from adding a duplicate.
        val hidden = if (visible) prev.hidden - symbol else (prev.hidden + symbol).distinct()
        deviceWatchlist = prev.copy(hidden = hidden) // optimistic
        // On failure, restore the snapshot taken before the optimistic change.
        try { api().setHidden(sn, hidden) } catch (e: Throwable) { deviceWatchlist = prev; fail(e) }
    }

    fun loadAccountWatchlist() = scope.launch {
        accountWatchlist = runCatching { api().accountWatchlist() }.getOrDefault(DeviceWatchlist())
    }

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
    suspend fun searchSymbols(q: String): List<SymbolHit> =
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
            notice = S.get(S.importNothingNew)
            return
        }
        saveAccountWatchlist(accountWatchlist.symbols + fresh)
        // The notice is shown as soon as the save is launched. A failed save is reported
        // separately through fail.
        notice = S.get(S.importedN).replace("%d", fresh.size.toString())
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
            block = AppStateSetPresetShown(draft),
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
            AppStateStartProgram(value))

    /** Install `p` into custom slot `slot`. */
    fun installProgram(slot: Int, p: ProgramView) =
        control("prog_slot_$slot", S.progInstalled, p.id, { it.slotPid(slot) == p.id },
            { api, id -> InstallProgram(slot, p).run(api, id) })

    /** Clear custom slot `slot`. */
    fun removeProgramSlot(slot: Int) =
        control("prog_slot_$slot", S.progRemoved, "", { it.slotPid(slot) == null },
            { api, id -> removeProgramSlot(api, id, slot) })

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
        programs.tab = ProgMarketTab.BROWSE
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
        route = progBack ?: Route.DEVICES
        // Cleared so a later bottom-tab entry does not inherit an old return route.
        progBack = null
    }

    /**
     * Failures are dropped here, unlike refreshLibrary.
     */
    fun loadLibrary() = scope.launch { runCatching { fetchLibrary() } }

    fun refreshLibrary(pull: Boolean = false) = scope.launch {
        libraryRefresh.run(pull) { refreshLibrary(this@AppState) }
        market.refreshMine()
    }

    /** Loads the picture library, then any thumbnails still missing. */
    internal suspend fun fetchLibrary(quiet: Boolean = true) {
        library = api().library()
        libraryLoaded = true
        // Only quiet fetches report success to the background refresher.
        if (quiet) libraryRefresh.succeeded()
        loadMissingThumbs()
    }

    /** Fetches only the thumbnails not loaded yet, at most four at a time. */
    private suspend fun loadMissingThumbs() {
        // Ids already in thumbs are skipped, so repeated refreshes fetch only new pictures.
        val todo = library.images.map { it.id }.filter { it !in thumbs }
        if (todo.isEmpty()) return
        val gate = Semaphore(4)
        // Returns only after every launched fetch has finished. Each fetch is wrapped so one failed
        // thumbnail neither cancels its siblings nor aborts the refresh; a failed id stays out of
        // thumbs and is tried again on the next fetch.
        coroutineScope { LoadMissingThumbs(todo, gate, this@AppState).run(this) }
    }

    /** The default name for a new picture, chosen against the names already in the library. */
    fun defaultNameFor(animated: Boolean): String =
        defaultPictureName(library.images.map { it.name }, animated)

    internal fun renamedLocally(id: String, name: String) {
        library = library.copy(images = library.images.map { if (it.id == id) it.copy(name = name) else it })
        // The preview is updated only when it shows the renamed picture.
        preview?.let { if (it.id == id) preview = it.copy(name = name) }
    }

    /** Renames a picture on the coaster and in the local library. */
    fun renamePicture(img: LibraryImage, name: String) = scope.launch {
        renamePicture(name, img, this@AppState)
    }

    // ── Picture select: pick → arrange → make ──

    /** Picks pictures and lays them out side by side, one per column, then opens the crop page. */
    fun pickPicture() = scope.launch {
        // Checked before the picker opens, so a full library never reaches decoding.
        if (!libraryHasRoom()) return@launch
        val srcs = pickAndDecodeMany() ?: return@launch
        framing = layersFor(srcs)
        framingSel = 0
        route = Route.CROP
    }

    /** One layer per source, each covering its panel; several are split into columns. */
    private fun layersFor(srcs: List<Frames>): List<Layer> =
        srcs.map { Layer(it, frame = 0, place = Placement.cover(it.w, it.h)) }
            .let { if (it.size > 1) Arrange.apply(it, Arrange.columns(it.size)) else it }

    /** Adds more pictures to the current selection. Coming from a single picture the panels are
     *  split into columns again; otherwise the new ones are added as they are. */
    fun addFramingPicture() = scope.launch {
        val srcs = pickAndDecodeMany() ?: return@launch
        val before = framing.size
        var next = framing + srcs.map { Layer(it, frame = 0, place = Placement.cover(it.w, it.h, halfPanel())) }
        if (before <= 1) next = Arrange.apply(next, Arrange.columns(next.size))  // from one: split again; from 2+: keep
        framing = next
        framingSel = framing.lastIndex
    }

    /** Where a picture added to an existing selection starts out. */
    private fun halfPanel(): Placement =
        Placement(140f, 42.5f, 280f, 85f)

    /** Pick up to [max] pictures and decode each on the worker pool. Returns null on cancel / all
     *  pictures unreadable, and reports an error when only some survive. */
    private suspend fun pickAndDecodeMany(max: Int = 8): List<Frames>? {
        val picked = pickImages(max)
        // An empty pick is a cancel: null with no error shown.
        if (picked.isEmpty()) return null
        pictureBusy = S.picDecoding
        val srcs = withContext(Dispatchers.Default) { decodePictures(picked) }
        pictureBusy = null
        if (srcs.isEmpty()) { error = S.get(S.picUnreadable); return null }
        // Some pictures survived, so the error is shown but they are still used.
        if (srcs.size < picked.size) error = S.get(S.picSomeUnreadable)
        return srcs
    }

    /** Whether the library can take another picture; shows an error when it is full. */
    private fun libraryHasRoom(): Boolean =
        (library.images.size < library.max).also {
            if (!it) error = S.get(S.libraryFull)
        }

    /** Applies [f] to the placement of layer [i], clamped to its source size. */
    fun moveLayer(i: Int, f: Placement.() -> Placement) {
        // An out-of-range index is ignored.
        val l = framing.getOrNull(i) ?: return
        framing = framing.toMutableList().apply {
            this[i] = l.copy(place = l.place.f().clamp(l.src.w, l.src.h))
        }
    }

    /** Scales layer [i] to cover its panel. */
    fun fillPanel(i: Int) = setPlace(i) { Placement.cover(src.w, src.h) }

    /** Shows the whole image of layer [i], with no cropping. */
    fun fitPanel(i: Int) = setPlace(i) { Placement.fit(src.w, src.h) }

    /** Switches layer [i] between showing the whole image and covering its panel. */
    fun toggleFit(i: Int) {
        val l = framing.getOrNull(i) ?: return
        val whole = Placement.fit(l.src.w, l.src.h)
        // A tolerance of one unit counts a nearly-whole placement as whole, since clamping can
        // shift it slightly.
        val onWhole = abs(l.place.w - whole.w) < 1f && abs(l.place.h - whole.h) < 1f
        if (onWhole) fillPanel(i) else fitPanel(i)
    }

    private fun setPlace(i: Int, f: Layer.() -> Placement) {
        val l = framing.getOrNull(i) ?: return
        framing = framing.toMutableList().apply {
            this[i] = l.copy(place = l.f().clamp(l.src.w, l.src.h))
        }
    }

    /** Re-lays every image into `cells`, each clamped to its source. */
    fun arrange(cells: List<Placement>) {
        framing = Arrange.apply(framing, cells).map { it.copy(place = it.place.clamp(it.src.w, it.src.h)) }
    }

    /** Removes layer [i] unless it is the only one; [framingSel] is kept in range. */
    fun removeLayer(i: Int) {
        // The last layer is never removed, so framing stays non-empty here.
        if (framing.size <= 1) return
        framing = framing.filterIndexed { j, _ -> j != i }
        framingSel = framingSel.coerceAtMost(framing.lastIndex)
    }

    fun cancelFraming() { framing = emptyList(); route = Route.LIBRARY }

    /** Composes the framed layers into one coaster picture, then opens the overlay for the new picture. */
    fun confirmFraming() = scope.launch {
        // An empty selection does nothing.
        val fr = framing.takeIf { it.isNotEmpty() } ?: return@launch
        error = null
        notice = null
        try {
            // Cleared in finally, so the busy label goes away on success, size error or any other
            // failure.
            pictureBusy = S.picCompressing
            val jpg = withContext(Dispatchers.Default) { buildFramedPicture(fr) }
            // An oversize result is rethrown as TooBig so the catch below shows the size error
            // instead of the generic failure path.
            if (!jpg.fitsCoaster) throw CoasterImage.TooBig(jpg.bytes.size)
            openOverlayForNew(jpg)
        } catch (_: CoasterImage.TooBig) {
            error = S.get(S.picTooBig)
        } catch (e: Throwable) {
            fail(e)
        } finally { pictureBusy = null }
    }

    /** Opens the GIF maker on an empty board. */
    fun openGifMaker() {
        gifFrames = emptyList(); error = null; notice = null
        route = Route.GIF
    }

    sealed interface OverlayFor {
        class Image(val img: LibraryImage) : OverlayFor
        class Listing(val listing: MarketListing) : OverlayFor
        class New(val built: CoasterImage.Result) : OverlayFor
    }

    enum class WeatherPreview {
        LIVE,
        LOADING,
        NO_COASTER,
        NO_CITY,
        UNAVAILABLE,
    }

    fun toggleGifFrame(id: String) {
        gifFrames = if (id in gifFrames) {
            gifFrames - id
        } else if (gifFrames.size >= CoasterImage.MAX_FRAMES) {
            gifFrames
        } else {
            gifFrames + id
        }
    }

    fun moveGifFrame(from: Int, to: Int) {
        if (from !in gifFrames.indices || to !in gifFrames.indices) return
        gifFrames = gifFrames.toMutableList().apply {
            // The removal happens first, so to indexes the shortened list: moving 0 to 2 in [a, b,
            // c] gives [b, c, a].
            add(to, removeAt(from))
        }
    }

    fun buildGif() = scope.launch {
        if (gifFrames.size < 2) {
            error = S.get(S.gifNeedTwo)
            return@launch
        }
        if (!libraryHasRoom()) return@launch
        error = null
        notice = null
        try {
            pictureBusy = S.picDownloading
            // Frames are fetched one after another, in selection order.
            val frames = gifFrames.map { id -> api().image(id) }
            pictureBusy = S.picCompressing
            val built = withContext(Dispatchers.Default) {
                assembleGif(frames)
            }
            // Thrown here so the catch below shows the size message instead of the generic
            // failure.
            if (!built.fitsCoaster) throw CoasterImage.TooBig(built.bytes.size)
            openOverlayForNew(built)
        } catch (_: CoasterImage.TooBig) {
            error = S.get(S.picTooBig)
        } catch (failure: Throwable) {
            fail(failure)
        } finally {
            pictureBusy = null
        }
    }

    @Throws(ApiError::class)
    private suspend fun uploadToLibrary(result: CoasterImage.Result, name: String?, layout: CustomLayout) {
        pictureBusy = S.picUploading
        val uploaded = api().uploadImage(result.bytes, result.animated, name?.let { cleanName(it) })
        // A failed overlay save keeps the uploaded image; a failed thumbnail is skipped.
        val saved = runCatching { api().setImageOverlay(uploaded.id, layout) }.getOrElse { uploaded }
        runCatching { jpegToImageBitmap(api().thumbnail(saved.id)) }
            .getOrNull()
            ?.let { bitmap -> thumbs = thumbs + (saved.id to bitmap) }
        library = api().library()
        libraryRefresh.succeeded()
        notice = S.get(S.pictureAdded)
    }

    private fun openOverlay(target: OverlayFor, layout: CustomLayout, fallback: ImageBitmap?) {
        // Cancels any decode still running, so frames from a previous target cannot land on the
        // newly opened one.
        overlayJob?.cancel()
        overlayFor = target
        overlayLayout = layout
        overlayFallback = fallback
        // Frames are cleared so the previous target's frames are not shown while the new ones
        // decode.
        overlayFrames = emptyList()
        overlayDelays = emptyList()
        overlayNaming = false
        error = null
        // Only a route other than the overlay is recorded, so reopening the overlay from itself
        // still returns to where the user first came from.
        if (route != Route.OVERLAY) overlayFrom = route
        previewWeather = null
        loadPreviewWeather(true)
        route = Route.OVERLAY
    }

    // Frames are decoded off the main thread; failures leave the frame lists empty.
    private fun loadOverlayFrames(bytes: suspend () -> ByteArray) {
        overlayJob = scope.launch {
            try {
                val decoded = withContext(Dispatchers.Default) { LoadOverlayFrames(bytes).run() }
                overlayFrames = decoded.first
                overlayDelays = decoded.second
            } catch (_: Throwable) {
            }
        }
    }

    private fun openOverlayForNew(result: CoasterImage.Result) {
        openOverlay(OverlayFor.New(result), CustomLayout.forPicture(null), null)
        loadOverlayFrames { result.bytes }
    }

    fun openOverlayForImage(img: LibraryImage) {
        openOverlay(OverlayFor.Image(img), img.layout, thumbs[img.id])
        loadOverlayFrames { api().image(img.id) }
    }

    fun openOverlayForListing(l: MarketListing) {
        // Listings load no frames; only the cached market thumbnail, if any, is shown.
        openOverlay(OverlayFor.Listing(l), l.layout, market.thumbs[l.id])
    }

    fun closeOverlay() {
        overlayJob?.cancel()
        overlayFor = null
        overlayFrames = emptyList()
        overlayDelays = emptyList()
        overlayNaming = false
        route = overlayFrom
    }

    fun saveOverlay(name: String? = null): Job = scope.launch {
        val o = overlayFor ?: return@launch
        val l = overlayLayout
        // A new image needs a name before it is uploaded; ask for one and wait for the caller to pass it.
        if (o is OverlayFor.New && name == null) {
            overlayNaming = true
            return@launch
        }
        overlayNaming = false
        error = null
        try {
            when (o) {
                is OverlayFor.New -> {
                    uploadToLibrary(o.built, name, l)
                    framing = emptyList()
                    gifFrames = emptyList()
                    // Closing the overlay lands on the library's own tab, where the new image is listed.
                    overlayFrom = Route.LIBRARY
                    galleryTab = GalleryTab.MINE
                }
                is OverlayFor.Image -> {
                    pictureBusy = S.picSaving
                    val updated = api().setImageOverlay(o.img.id, l)
                    library = library.copy(
                        images = library.images.map { image ->
                            if (image.id == updated.id) updated else image
                        },
                    )
                    // Keeps an open preview in step with the saved image.
                    if (preview?.id == updated.id) preview = updated
                    notice = S.get(S.overlaySaved)
                }
                is OverlayFor.Listing -> {
                    pictureBusy = S.picSaving
                    // The store is read before the request, so the result goes to the store that
                    // was present when saving began.
                    val store = market
                    val updated = api().setListingOverlay(o.listing.id, l)
                    store.replaceMine(updated)
                    notice = S.get(S.overlaySaved)
                }
            }
            // The overlay closes only after a successful save; on any failure it stays open with
            // its layout, and the busy marker is still cleared in finally.
            closeOverlay()
        } catch (_: CoasterImage.TooBig) {
            error = S.get(S.picTooBig)
        } catch (t: Throwable) {
            fail(t)
        } finally {
            pictureBusy = null
        }
    }

    fun loadFirmware(): Job = scope.launch {
        // Any failure leaves firmware null rather than showing an error.
        firmware = try {
            api().firmwareLatest()
        } catch (_: Throwable) {
            null
        }
    }

    fun updateFirmware(): Job = scope.launch {
        // Does nothing without a selected device.
        val id = selected ?: return@launch
        error = null; notice = null
        firmwareBusy = true
        try {
            val result = api().updateFirmware(id)
            notice = S.get(if (result.online) S.fwSent else S.fwOffline)
        } catch (e: ApiError) {
            // An "up_to_date" error is shown as a notice, not as a failure.
            if (e.code == "up_to_date") notice = S.get(S.fwUpToDate) else fail(e)
        } catch (t: Throwable) {
            fail(t)
        } finally {
            firmwareBusy = false
        }
    }

    val weatherPreview: WeatherPreview
        get() {
            val device = device
            return when {
                // Live weather wins even while a reload is running; the remaining states are
                // checked in order, so a missing coaster is reported before a missing city.
                previewWeather?.now != null -> WeatherPreview.LIVE
                previewWeatherLoading -> WeatherPreview.LOADING
                device == null -> WeatherPreview.NO_COASTER
                // Only the part of the city before any '@' counts, so a value like "@x" is treated
                // as no city.
                device.city?.substringBefore('@').isNullOrBlank() -> WeatherPreview.NO_CITY
                else -> WeatherPreview.UNAVAILABLE
            }
        }

    fun openPreview(img: LibraryImage, forDevice: Boolean) {
        preview = img
        previewForDevice = forDevice
        previewLayoutOnly = false
        // The return route is kept only when entering from another screen, so opening a second
        // picture from the preview still goes back to where the first was opened.
        if (route != Route.PICTURE) {
            previewFrom = route
        }
        previewFrames = emptyList()
        previewDelays = emptyList()
        previewWeather = null
        if (forDevice) {
            customLayout = img.layout
        }
        route = Route.PICTURE
        loadPreviewImage(img)
        loadPreviewWeather(forDevice)
    }

    // Previews only the saved custom layout, over the picture last sent to the selected device.
    fun openLayoutOnly() {
        // With no device selected, or no earlier picture in the library, the image is null and
        // only the layout is previewed, with no frames.
        val last = selected?.let { prefs.get("lastpic.$it", "") } ?: ""
        val image = library.images.firstOrNull { it.id == last }
        preview = image
        previewForDevice = true
        previewLayoutOnly = true
        if (route != Route.PICTURE) {
            previewFrom = route
        }
        previewFrames = emptyList()
        previewDelays = emptyList()
        previewWeather = null
        customLayout = savedLayout()
        route = Route.PICTURE
        // Cancelled here because loadPreviewImage, which also cancels, is skipped when there is no
        // image.
        previewJob?.cancel()
        if (image != null) {
            loadPreviewImage(image)
        }
        loadPreviewWeather(true)
    }

    private fun savedLayout(): CustomLayout {
        val sn = selected ?: return CustomLayout().resolved(false)
        return CustomLayout.decode(prefs.get("custom.$sn", ""))
            .resolved(prefs.get("lastpic.$sn", "").isNotBlank())
    }

    private fun loadPreviewImage(img: LibraryImage) {
        previewJob?.cancel()
        previewJob = scope.launch {
            previewLoading = true
            try {
                val bytes = api().image(img.id)
                val (frames, delays) = withContext(Dispatchers.Default) { LoadPreviewImage(bytes).run() }
                // Ignore the result if another picture was opened meanwhile.
                if (preview?.id == img.id) {
                    previewFrames = frames
                    previewDelays = delays
                }
            } catch (e: Throwable) {
                // A failed load leaves the preview without frames.
            } finally {
                previewLoading = false
            }
        }
    }

    private fun loadPreviewWeather(forDevice: Boolean) {
        if (!forDevice) return
        // Only the part of the city before '@' is used; with no city, no weather is loaded and the
        // loading flag stays unset.
        val city = device?.city?.substringBefore('@')?.takeIf { it.isNotBlank() } ?: return
        previewWeatherLoading = true
        scope.launch {
            try {
                previewWeather = api().weatherNow(city)
            } finally {
                previewWeatherLoading = false
            }
        }
    }

    fun openDeviceSettings() {
        settingsReturn = null
        settingsEdit = null
        route = Route.DEVICE_SETTINGS
    }

    fun openCitySettings() {
        // The current route is kept so that leaving settings returns here and reloads the weather
        // for the possibly changed city.
        settingsReturn = route
        settingsEdit = "city"
        clearPlaces()
        route = Route.DEVICE_SETTINGS
    }

    fun leaveDeviceSettings() {
        clearPlaces()
        settingsEdit = null
        val back = settingsReturn
        settingsReturn = null
        if (back != null) {
            route = back
            previewWeather = null
            loadPreviewWeather(true)
        } else {
            route = Route.DEVICE
        }
    }

    fun closePreview(sent: Boolean = false) {
        previewJob?.cancel()
        preview = null
        previewLayoutOnly = false
        previewFrames = emptyList()
        previewDelays = emptyList()
        // After a device preview is sent, the device screen is shown; otherwise the preview
        // returns to the screen it was opened from.
        route = if (sent && previewForDevice) Route.DEVICE else previewFrom
    }

    fun sendPreview(): Job = scope.launch {
        val sn = selected ?: return@launch
        // Layout and image are captured before any network call, so later edits do not change what
        // is sent.
        val layout = customLayout
        val image = if (previewLayoutOnly) null else (preview ?: return@launch)
        error = null
        pictureBusy = S.picSending
        try {
            val accepted = api().setCustomLayout(sn, layout)
            // An offline or refusing device keeps the preview open with its layout unsaved.
            if (!accepted.online) {
                notice = S.get(S.deviceOffline)
                return@launch
            }
            if (accepted.applied == false) {
                error = S.get(refusal(accepted.err))
                return@launch
            }
            // The layout is stored only after the device accepted it, so a failed send keeps the
            // previous saved layout.
            prefs.put("custom.$sn", layout.encode())
            if (image == null) {
                notice = S.get(S.customStyleSent)
                closePreview(true)
                return@launch
            }
            val result = api().setBackground(sn, image.id)
            // Recorded as the last picture for this device, which openLayoutOnly and savedLayout
            // read back.
            prefs.put("lastpic.$sn", image.id)
            closePreview(true)
            // A transferred picture must still be confirmed by the device; otherwise it is already
            // shown.
            if (result.transferred) {
                confirmPicture(sn, image)
            } else {
                notice = S.get(S.picShown)
            }
        } catch (e: Throwable) {
            fail(e)
        } finally {
            pictureBusy = null
        }
    }

    fun resendPicture(): Job = scope.launch {
        val sn = selected ?: return@launch
        val image = picPending ?: return@launch
        error = null
        pictureBusy = S.picSending
        try {
            if (api().setBackground(sn, image.id).transferred) {
                confirmPicture(sn, image)
            } else {
                // Nothing was transferred, so there is nothing left to confirm.
                picPending = null
                notice = S.get(S.picShown)
            }
        } catch (e: Throwable) {
            fail(e)
        } finally {
            pictureBusy = null
        }
    }

    private fun confirmPicture(sn: String, img: LibraryImage) {
        // Only one confirmation wait runs at a time; a newer picture replaces the older wait.
        picJob?.cancel()
        picPending = img
        picUnconfirmed = false
        notice = S.get(S.picConfirming)
        picJob = scope.launch {
            awaitPictureShown(img, sn)
        }
    }

    fun deletePreviewed() {
        preview?.let { deletePicture(it) }
        // Closing also cancels any frame load still running for the deleted picture.
        closePreview()
    }

    fun deletePicture(img: LibraryImage) = scope.launch {
        runCatching {
            api().deleteImage(img.id)
            // Local thumbnails and the library list change only after the server delete succeeds.
            thumbs = thumbs - img.id
            library = library.copy(images = library.images.filter { it.id != img.id })
        }.onFailure { fail(it) }
    }

    /* ---------- 改名 ---------- */
    fun rename(name: String) = scope.launch {
        val sn = selected ?: return@launch
        busy = "rename"
        error = null
        try {
            api().rename(sn, name)
            devices = api().devices()
            notice = S.get(S.savedName).replace("%s", name)
        } catch (t: Throwable) { fail(t) } finally { busy = null }
    }

    fun searchPlaces(q: String) = scope.launch { searchPlaces(this@AppState, q) }
    fun clearPlaces() { places = null; placesQuery = "" }
    fun setPlace(p: Place) = scope.launch {
        val sn = selected ?: return@launch
        busy = "place"
        error = null
        try {
            api().setPlace(sn, p)
            devices = api().devices()
            places = null
            notice = S.get(S.savedCity).replace("%s", p.name + if (p.admin.isNotBlank()) "（${p.admin}）" else "")
            // DEVICES 路由版回原跳转；DeviceSettings 内联版不自动跳走（等用户显式动作）
            if (settingsReturn != null) leaveDeviceSettings()
        } catch (t: Throwable) { fail(t) } finally { busy = null }
    }

    /* ---------- 校时 ---------- */
    fun setTime(ms: Long) = control("clock", S.clockSetSent, block = AppStateSetTime(ms))

    fun openListing(l: MarketListing) {
        market.detail = l
        // The detail page goes back to the picker only when opened from it; from any other route
        // it goes back to the library.
        listingBack = if (route == Route.PICK) Route.PICK else Route.LIBRARY
        route = Route.LISTING
    }

    fun closeListing() {
        route = listingBack
        market.detail = null
    }

    fun openPicturePicker() { pickTab = PickTab.MINE; route = Route.PICK }

    /** 选图页「广场」点某条 → 下载到本地后直接叠加配图预览。 */
    fun useFromMarket(l: MarketListing) {
        market.add(l) { img ->
            val got = img ?: library.images.firstOrNull { it.marketId == l.id } ?: return@add
            // The download callback can arrive after the user has left the picker or listing
            // screen, so the preview only opens while still on one of those routes.
            if (route != Route.PICK && route != Route.LISTING) return@add
            val d = device
            if (d != null && d.online && pictureBusy == null) openPreview(got, true)
        }
    }

    /* ---------- 解绑 ---------- */
    fun unbind() = scope.launch {
        val sn = selected ?: return@launch
        try {
            api().unbind(sn)
            selected = null
            route = Route.DEVICES
            devices = api().devices()
            notice = S.get(S.removed)
        } catch (t: Throwable) { fail(t) }
    }
}
