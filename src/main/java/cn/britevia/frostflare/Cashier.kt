package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The payment cashier: one component over the cashier contract:
 * open/close, payment-link open, return/poll (activation status every 3s,
 * 2min window), manual check, activation-code redeem, and the success handoff.
 *
 * It is a pure Compose-state machine: no UI of its own. Callers render the
 * sheet/slab from the exposed state and route results through [onActivated].
 */
class Cashier(
    private val scope: CoroutineScope,
    /** The device API. */
    private val api: () -> FrostflareApi,
    /** Fired after the success flash, with the SN and where it came from. */
    private val onActivated: (sn: String, from: CashierFrom) -> Unit,
) {
    // ── Observable state ────────────────────────────────────────────────
    var sn: String by mutableStateOf(""); private set
    var from: CashierFrom by mutableStateOf(CashierFrom.DEVICE); private set

    /** Offer for the current SN; loaded lazily when the caller has none. */
    var offer: ActivationOffer? by mutableStateOf(null); internal set
    var offerLoading by mutableStateOf(false); internal set
    var offerFailed by mutableStateOf(false); internal set

    // ── Return / poll / check / code ────────────────────────────────────
    var payOpened by mutableStateOf(false); internal set
    var waiting by mutableStateOf(false); internal set
    var timedOut by mutableStateOf(false); internal set
    var checking by mutableStateOf(false); private set
    var checkNote by mutableStateOf<String?>(null); internal set

    var success by mutableStateOf(false); internal set
    var successNote by mutableStateOf<String?>(null); internal set

    // ── Activation code ─────────────────────────────────────────────────
    var codeOpen by mutableStateOf(false)
    var code by mutableStateOf("")
    var redeeming by mutableStateOf(false); private set
    var codeError by mutableStateOf<String?>(null); internal set

    private var pollJob: Job? = null
    private var returnJob: Job? = null

    /**
     * Open the cashier for [sn]. [known] is whatever offer the caller already
     * holds. With none — or a stale one — the offer is fetched lazily.
     */
    fun open(sn: String, from: CashierFrom, known: ActivationOffer? = null) {
        // Cancels the previous SN's poll and return flash first, so neither can fire for the new
        // SN after the state below is reset.
        close()
        this.sn = sn
        this.from = from
        // A caller's offer is kept only if it belongs to this SN or carries a blank SN. Otherwise
        // it is dropped and fetched again below.
        offer = if (known != null && (known.sn == sn || known.sn.isBlank())) known else null
        offerFailed = false
        payOpened = false
        waiting = false
        timedOut = false
        checking = false
        checkNote = null
        success = false
        successNote = null
        codeOpen = false
        code = ""
        redeeming = false
        codeError = null

        if (offer == null) loadOffer()
    }

    /** Full teardown: cancels the poll and pending return flash. */
    fun close() {
        pollJob?.cancel(); pollJob = null
        returnJob?.cancel(); returnJob = null
        waiting = false
    }

    /** Pull the offer; marks [offerFailed] when unreachable. */
    fun loadOffer() {
        val requested = sn
        scope.launch {
            offerLoading = true
            offerFailed = false
            try {
                val fetched = api().activationOffer(requested)
                // The SN is captured before launch. A result for an SN the cashier has since been
                // reopened for is dropped.
                if (sn == requested) offer = fetched
            } catch (ce: CancellationException) {
                // Cancellation is rethrown so that a cancelled scope is not reported as an
                // unreachable offer.
                throw ce
            } catch (_: Throwable) {
                if (sn == requested) offerFailed = true
            } finally {
                offerLoading = false
            }
        }
    }

    /** The "pay online" tap resolved on the opener side. Arms the return poll. */
    fun payStarted() {
        payOpened = true
        startPolling()
    }

    /** The host resumed after the payment page was opened: re-arm the return poll. */
    fun resumed() {
        // Resuming re-arms only after payment was opened and before success.
        if (payOpened && !success) startPolling()
    }

    /** Reads the activation status every 3s for ≤2min; stops on activated. */
    private fun startPolling() {
        // Only one poll runs at a time. Re-arming restarts the full 2min window and clears an
        // earlier timeout.
        pollJob?.cancel()
        timedOut = false
        checkNote = null
        waiting = true
        val requested = sn
        pollJob = scope.launch {
            // 120_000 / 3_000 = 40 reads. Each waits 3s first, so the last read lands at about
            // 120s.
            repeat((POLL_WINDOW_MS / POLL_MS).toInt()) {
                delay(POLL_MS)
                val st = try {
                    api().activation(requested)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (_: Throwable) {
                    // A failed read counts as "not yet", and polling goes on.
                    null
                }
                if (st?.activated == true && sn == requested) {
                    succeed()
                    return@launch
                }
            }
            // Reached only after all 40 reads pass without a success for this SN.
            waiting = false
            timedOut = true
        }
    }

    /** Manual "I've paid" — one immediate status read. */
    fun checkNow() {
        // Ignores repeat taps while a check is in flight or once activated.
        if (checking || success) return
        val requested = sn
        scope.launch {
            checking = true
            checkNote = null
            try {
                val st = api().activation(requested)
                if (sn == requested) {
                    if (st.activated) succeed()
                    else checkNote = S.get(S.notYetPaid)
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Throwable) {
                // Non-network API errors add status and code to the note. Network failures show
                // the plain message.
                checkNote = if (e is ApiError && e.code != "network") {
                    "${S.get(S.networkError)} (${e.status} ${e.code})"
                } else {
                    S.get(S.networkError)
                }
            } finally {
                checking = false
            }
        }
    }

    /** Redeem an activation code; only its form is checked locally. */
    fun redeem() {
        if (redeeming || success) return
        // A code that fails local normalization never reaches the API.
        val normalized = normalizeActivationCode(code) ?: run {
            codeError = S.get(S.codeLen)
            return
        }
        val requested = sn
        codeError = null
        scope.launch {
            redeeming = true
            try {
                val st = api().redeem(requested, normalized)
                // Like the poll, an answer for an SN the cashier has since been reopened for is
                // dropped.
                if (sn == requested) {
                    if (st.activated) succeed()
                    else codeError = S.get(S.codeBad)
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Throwable) {
                // already_active = the SN is already active → treat as success.
                if ((e as? ApiError)?.code == "already_active") {
                    succeed(S.get(S.codeAlreadyActive))
                } else {
                    codeError = redeemError(e)
                }
            } finally {
                redeeming = false
            }
        }
    }

    private fun succeed(note: String? = null) {
        // Stops the poll so it cannot call succeed a second time.
        pollJob?.cancel(); pollJob = null
        waiting = false
        timedOut = false
        checkNote = null
        codeError = null
        success = true
        successNote = note
        // The banner shows ~1.2s, then the success hands off to the caller —
        // unless the cashier was meanwhile closed or reopened for another SN.
        val requested = sn
        val origin = from
        // A repeat success replaces the pending handoff, so onActivated fires at most once per
        // flash.
        returnJob?.cancel()
        returnJob = scope.launch {
            delay(RETURN_AFTER_MS)
            // Skipped if the cashier was reopened for another SN during the delay.
            if (success && sn == requested) onActivated(requested, origin)
        }
    }

    companion object {
        const val POLL_MS = 3_000L
        const val POLL_WINDOW_MS = 120_000L
        const val RETURN_AFTER_MS = 1_200L
    }
}
