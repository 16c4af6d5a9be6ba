package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class AppState(private val scope: CoroutineScope, private val prefs: Prefs, private val transport: Transport = DefaultTransport, val ble: BleCentral = bleCentral()) {
    private var confirmJob: Job? = null
    private var displayJob: Job? = null
    private var downloadJob: Job? = null
    private var overlayJob: Job? = null
    private var picJob: Job? = null
    private var previewJob: Job? = null
    private var settingsReturn: Route? = null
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
            h[d.sn] = (cur + TrendPoint(now, plate, s.powerW)).filter { now - it.t <= 600_000L }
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
    var fetchedAtMs by mutableStateOf(0L)
        private set

    var error by mutableStateOf<String?>(null)
    var notice by mutableStateOf<String?>(null)

    /**
     * The lambdas let api() and accountEmail be read on each use, so later sign-in changes are
     * seen.
     */
    private val addFlow: AddDeviceFlow = AddDeviceFlow(scope, { api() }, ble, { accountEmail })
    private val cashier: Cashier = Cashier(scope, { api() }) { sn, from -> activationDone(sn, from) }
    private val wifiFlow: WifiFlow = WifiFlow(scope, bleCentral())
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

    var update by mutableStateOf<UpdateState>(UpdateState.Idle)
    var displayPending by mutableStateOf<String?>(null)
    var schedules by mutableStateOf<Map<String, Schedule>>(emptyMap())
    var pendingCountdown by mutableStateOf<Int?>(null)
    var clocks by mutableStateOf<Map<String, Long>>(emptyMap())
    var clocksReadFailed by mutableStateOf<Set<String>>(emptySet())
    var library by mutableStateOf(Library())
    var thumbs by mutableStateOf<Map<String, ByteArray>>(emptyMap())
    var framing by mutableStateOf<List<ByteArray>>(emptyList())
    var framingSel by mutableStateOf(0)
    var gifFrames by mutableStateOf<List<ByteArray>>(emptyList())
    var gifDelayMs by mutableStateOf(400)
    var pictureBusy by mutableStateOf<String?>(null)
    var libraryLoaded by mutableStateOf(false)
    private val libraryRefresh: Refresher = Refresher { message(it) }
    var galleryTab by mutableStateOf(GalleryTab.MINE)
    private val galleryScroll: GalleryScroll = GalleryScroll()
    private val market: MarketStore = MarketStore(
        scope,
        { api() },
        { message(it) },
        { notice = it },
        { error = it },
        { fetchLibrary() },
        { id, name -> renamedLocally(id, name) },
    )
    private val programs: ProgramStore = ProgramStore(
        scope,
        { api() },
        { message(it) },
        { notice = it },
        { error = it },
    )
    var editorBack by mutableStateOf(Route.PROGRAMS)
    var progBack by mutableStateOf<Route?>(null)
    var overlayFor by mutableStateOf<String?>(null)
    var overlayLayout by mutableStateOf(CustomLayout())
    var overlayFrames by mutableStateOf<List<ByteArray>>(emptyList())
    var overlayDelays by mutableStateOf<List<Int>>(emptyList())
    var overlayFallback by mutableStateOf<ByteArray?>(null)
    var overlayNaming by mutableStateOf(false)
    private var overlayFrom: Route = Route.LIBRARY
    var firmware by mutableStateOf<FirmwareInfo?>(null)
    var firmwareBusy by mutableStateOf(false)
    var preview by mutableStateOf<ByteArray?>(null)
    var previewLayoutOnly by mutableStateOf(false)
    var picPending by mutableStateOf<String?>(null)
    var picUnconfirmed by mutableStateOf(false)
    var previewForDevice by mutableStateOf(false)
    private var previewFrom: Route = Route.DEVICE
    var previewFrames by mutableStateOf<List<ByteArray>>(emptyList())
    var previewDelays by mutableStateOf<List<Int>>(emptyList())
    var previewLoading by mutableStateOf(false)
    var customLayout by mutableStateOf(CustomLayout())
    var previewWeather by mutableStateOf<Weather?>(null)
    var previewWeatherLoading by mutableStateOf(false)
    var settingsEdit by mutableStateOf<DeviceSettings?>(null)
    var places by mutableStateOf<List<Place>?>(null)
    var placesQuery by mutableStateOf("")
    var listingBack by mutableStateOf(Route.LIBRARY)
    var pickTab by mutableStateOf(PickTab.MINE)
}
