package cn.britevia.frostflare

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppState(
    private val client: HttpClient,
    private val prefs: Prefs,
    internal val scope: CoroutineScope,
) {
    private val account = AccountApi(client, sp.baseUrl)

    // Initialised together with the rest of the shared state.
    private val libraryRefresh: Refresher
    private val market: MarketStore
    private val programs: ProgramStore

    // Bumped when a device state is adopted locally, so an older device fetch
    // that completes afterwards does not overwrite it.
    private var stateEpoch = 0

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
        tracked(pull) { refreshDeviceTask(sn, this@launch) }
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
        val remaining = 400 - (nowMs() - start)
        if (remaining > 0) kotlinx.coroutines.delay(remaining)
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

}
