/*
 * Runs the add-device wizard as a state machine. It scans over BLE, connects and reads the serial,
 * checks activation with the backend, re-reads the BLE link when it may be stale, writes Wi-Fi
 * credentials, then binds through the API and passes the token to the device. All UI-visible
 * progress lives in Compose state properties. Each public action runs through go(), which cancels
 * the running job first, so only one step is in flight at a time. The private flags bleStale and
 * joinedSsid carry over between steps, and reset() returns everything to PICK.
 */
package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * State machine of the "add a device" wizard, kept outside Compose.
 * The UI reads the public state; every action runs as a single job that replaces the previous one.
 */
class AddDeviceFlow(
    private val scope: CoroutineScope,
    private val api: () -> FrostflareApi,
    val ble: BleCentral,
    private val ownerEmail: () -> String? = { null },
) {
    // The single source of the wizard position; step is derived from it on every read.
    var phase by mutableStateOf(AddPhase.PICK); internal set
    val step: GuideStep get() = phase.step
    var found by mutableStateOf<List<BleDevice>>(emptyList()); internal set
    var device by mutableStateOf<BleDevice?>(null); internal set
    var error by mutableStateOf<String?>(null); internal set
    var permissionBlocked by mutableStateOf(false); internal set
    var serial by mutableStateOf<String?>(null); internal set
    var activationConfirmed by mutableStateOf(false); internal set   // remembered once activation was confirmed
    var offer by mutableStateOf<ActivationOffer?>(null); internal set
    var rateLimited by mutableStateOf(false); internal set
    var subAt by mutableStateOf<SubStep?>(null); internal set        // which WORKING sub-step is in flight
    var subDone by mutableStateOf<Set<SubStep>>(emptySet()); internal set
    var subFailed by mutableStateOf<SubStep?>(null); internal set    // which WORKING sub-step failed
    var bindNotActivated by mutableStateOf(false); internal set
    var boundName by mutableStateOf(""); internal set

    /** Phone-side Wi-Fi scan for the FORM picker. */
    val nets = PhoneWifiScan(scope)

    /** True when the BLE link must be re-read before the next write. */
    private var bleStale = false

    /** SSID the device already joined in this session, so a retry can skip the Wi-Fi step. */
    private var joinedSsid: String? = null

    private var job: Job? = null

    // Cancelling the old job raises CancellationException inside its suspended call. Each catch
    // below rethrows it, so a replaced job stops without writing error or phase.
    private fun go(block: suspend () -> Unit) {
        job?.cancel()
        job = scope.launch { block() }
    }

    // Unlike clearAll, this also drops the job handle, so nothing from an earlier action can still
    // change state.
    fun reset() {
        job?.cancel(); job = null
        clearAll()
    }

    // Also called from enterWifi when a different device answers; that caller restores found
    // afterwards.
    private fun clearAll() {
        phase = AddPhase.PICK; found = emptyList(); device = null; serial = null
        error = null; permissionBlocked = false; activationConfirmed = false
        offer = null; rateLimited = false
        clearSub()
        bindNotActivated = false; boundName = ""
        bleStale = false; joinedSsid = null; nets.clear()
    }

    private fun clearSub() {
        subAt = null; subDone = emptySet(); subFailed = null
    }

    // If permission is refused, no scan runs and permissionBlocked is set. Every path that is not
    // cancelled ends back in PICK.
    fun scan() = go {
        phase = AddPhase.SCANNING; error = null; permissionBlocked = false
        found = emptyList()
        try {
            if (!ble.requestPermissions()) {
                error = S[S.blePermission]
                permissionBlocked = true
            } else {
                found = ble.scan()
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            error = friendly(e)
        }
        phase = AddPhase.PICK
    }

    /** Connects to the device and reads its serial and bound state. */
    fun connect(d: BleDevice) = go {
        device = d; error = null; serial = null; phase = AddPhase.CONNECTING
        val info = try {
            ble.info(d, "")
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            error = friendly(e); phase = AddPhase.PICK; return@go
        }
        // A blank serial counts as an unusable device, and the user is returned to the picker.
        if (info.sn.isBlank()) {
            error = friendly(ProvError("ble_no_info")); phase = AddPhase.PICK; return@go
        }
        serial = info.sn
        // An already bound device stops here, before any activation call.
        if (info.bound) { phase = AddPhase.BOUND; return@go }
        // The link was just read, so enterWifi can open the form without reconnecting.
        bleStale = false
        checkNow()
    }

    /** Re-checks the activation on user request. */
    fun check() = go { checkNow() }

    // Without a serial this does nothing. Once activation has been confirmed, the API is not
    // called again.
    private suspend fun checkNow() {
        val sn = serial ?: return
        error = null
        rateLimited = false
        if (activationConfirmed) { passed(); return }
        phase = AddPhase.CHECKING
        // The check stays visible for at least CHECK_MIN_MS.
        val result = coroutineScope {
            // runCatching makes the deferred hold a Result instead of throwing, so the delay
            // always finishes. The phase shows CHECKING for max(CHECK_MIN_MS, call time): a 200 ms
            // call shows for 600 ms, a 1 s call for 1 s.
            val pending = async { runCatching { api().activation(sn) } }
            delay(CHECK_MIN_MS)
            pending.await()
        }
        // An activated result moves on through passed(). An inactive one goes to INACTIVE and
        // loads an offer. A failure goes to UNREACHABLE: a 429 sets rateLimited with no error
        // text, and other failures get apiReason text. Non-success outcomes mark the link stale,
        // so the next enterWifi goes through RECONNECTING.
        result.fold(
            onSuccess = { activation ->
                if (activation.activated) {
                    activationConfirmed = true
                    passed()
                } else {
                    bleStale = true
                    phase = AddPhase.INACTIVE
                    loadOffer(sn)
                }
            },
            onFailure = { e ->
                if (e is CancellationException) throw e
                bleStale = true
                rateLimited = (e as? ApiError)?.status == 429
                error = if (!rateLimited) apiReason(e) else null
                phase = AddPhase.UNREACHABLE
            },
        )
    }

    /** Shows ACTIVE for a moment, then moves on to the Wi-Fi form unless the phase changed meanwhile. */
    private suspend fun passed() {
        phase = AddPhase.ACTIVE
        delay(ACTIVE_HOLD_MS)
        // If the phase was changed during the hold, this job does not overwrite it with the form.
        if (phase != AddPhase.ACTIVE) return
        enterWifi()
    }

    private suspend fun loadOffer(sn: String) {
        // The offer is cached per serial. A failed request leaves it null rather than showing an
        // error.
        if (offer?.sn == sn) return
        offer = runCatching { api().activationOffer(sn) }.getOrNull()
    }

    // Takes the user's word that activation happened, without a new API check, and forces a BLE
    // re-read before the form.
    fun activated() = go {
        activationConfirmed = true; bindNotActivated = false; error = null
        bleStale = true
        passed()
    }

    fun reconnect() = go {
        bleStale = true
        enterWifi()
    }

    private suspend fun enterWifi() {
        val d = device ?: return
        if (!bleStale) { clearSub(); phase = AddPhase.FORM; return }
        phase = AddPhase.RECONNECTING
        val info = try {
            ble.info(d, "")
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // A failed re-read means the device can no longer be reached over BLE; the phase shows
            // that instead of an error text.
            phase = AddPhase.WINDOW_CLOSED; return
        }
        // A different serial means another device answered. All session state is wiped except the
        // scan list, and the phase becomes PICK through clearAll.
        if (info.sn != serial) {
            val keep = found; clearAll(); found = keep
            error = S[S.errOtherCoaster]; return
        }
        if (info.bound) { phase = AddPhase.BOUND; return }
        bleStale = false; clearSub()
        phase = AddPhase.FORM
    }

    fun submit(ssid: String, password: String) = go {
        val d = device ?: return@go
        val sn = serial ?: return@go
        error = null; bindNotActivated = false; clearSub(); phase = AddPhase.WORKING
        // Wi-Fi write + join, skipped when the device already joined this SSID.
        if (joinedSsid != null && joinedSsid == ssid) {
            // Only the SSID is compared, so a changed password for the same network is not written
            // again.
            subDone = setOf(SubStep.WRITE, SubStep.JOIN)
        } else {
            subAt = SubStep.WRITE
            try {
                // A false result becomes "wifi_failed", which the prefix check below treats as
                // write done and join failed.
                if (!ble.provision(d, "", ssid, password)) throw ProvError("wifi_failed")
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // "wifi_*" errors mean the write landed and only the join failed.
                if ((e.message ?: "").startsWith("wifi_")) {
                    subDone = setOf(SubStep.WRITE)
                    subFailed = SubStep.JOIN
                } else {
                    // Any other error counts as a failed write and marks the link for a re-read.
                    subFailed = SubStep.WRITE
                    bleStale = true
                }
                subAt = null; error = friendly(e); phase = AddPhase.FORM; return@go
            }
            // Recorded only after a successful provision, which lets a later bind retry skip
            // Wi-Fi.
            joinedSsid = ssid
            subDone = setOf(SubStep.WRITE, SubStep.JOIN)
        }
        // Backend bind, then hand the bind token to the device over BLE.
        subAt = SubStep.BIND
        try {
            val r = api().bind(sn, d.name, null)
            // The backend token goes to the device together with the masked owner email.
            if (!ble.bind(d, "", r.token, maskEmail(ownerEmail()))) throw ProvError("bind_failed")
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            subAt = null; subFailed = SubStep.BIND
            val code = (e as? ApiError)?.code
            error = if (e is ApiError && e.status == 403 && code == "not_activated") {
                // Clearing the confirmation makes the next checkNow call the API instead of
                // skipping it.
                activationConfirmed = false
                bindNotActivated = true
                S[S.errBindNotActivated]
            } else if (e is ApiError && e.status == 409 && code == "in_use") {
                S[S.errBindInUse]
            } else {
                friendly(e)
            }
            // BLE failures and the bind_failed ProvError mark the link stale; backend errors leave
            // it as it is.
            if (e !is ApiError) bleStale = true
            phase = AddPhase.FORM; return@go
        }
        subAt = null; subDone = setOf(SubStep.WRITE, SubStep.JOIN, SubStep.BIND)
        boundName = d.name; phase = AddPhase.DONE
    }

    // Matches friendly for an ApiError, e.g. status 500 with code "x" gives "networkError text
    // (500 x)". Any other throwable gets only the generic text, never its message.
    private fun apiReason(e: Throwable): String = if (e is ApiError && e.code != "network")
        "${S[S.networkError]} (${e.status} ${e.code})"
    else S[S.networkError]

    // Order matters here. Exact messages are checked before the "ble_" prefix, so
    // "ble_timeout_read" maps to errBleTimeout while "ble_gatt" maps to wifiLost. An unmatched
    // message is returned as it is, and a null message gives networkError.
    internal fun friendly(e: Throwable): String = when {
        e is ApiError ->
            if (e.code == "network") S[S.networkError]
            else "${S[S.networkError]} (${e.status} ${e.code})"
        e.message == "ble_not_a_coaster" -> S[S.errNotACoaster]
        e.message == "wifi_not_found" -> S[S.errWifiNotFound]
        e.message == "wifi_bad_password" -> S[S.errWifiBadPassword]
        e.message == "bind_failed" -> S[S.errBindFailed]
        e.message == "bound" -> S[S.errCoasterBound]
        e.message == "wifi_failed" -> S[S.errWifiFailed]
        e.message?.startsWith("ble_timeout") == true || e.message == "ble_connect_timeout" -> S[S.errBleTimeout]
        e.message?.contains("proof of possession") == true -> S[S.errPop]
        e.message?.startsWith("ble_") == true -> S[S.wifiLost]
        else -> e.message ?: S[S.networkError]
    }

    companion object {
        /** How long the ACTIVE phase stays visible before the Wi-Fi form opens. */
        const val ACTIVE_HOLD_MS = 800L

        /** Minimum time the activation check stays visible. */
        const val CHECK_MIN_MS = 600L
    }
}
