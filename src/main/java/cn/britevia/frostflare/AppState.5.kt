package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * App state & actions. Holds the Api instance, token, the device list,
 * active selection, notice/error, and each control action with per-command
 * refusal mapping + pending confirmation.
 */

/** A command awaiting the device's echo: target device, command key, wanted
 *  value and the matcher used for automatic confirmation. */
data class PendingCmd(val sn: String, val key: String, val want: Any? = null,
    val matches: ((DeviceState) -> Boolean)? = null, val confirmed: Boolean = false)

class AppState(private val scope: CoroutineScope) {
    private val api = FrostflareApi()

    var token by mutableStateOf<String?>(null); private set
    val supportUrl get() = BuildConfig.SUPPORT_URL
    val strengthV2Enabled get() = BuildConfig.ENABLE_STRENGTH_V2_BRIDGE
    var devices by mutableStateOf<List<Device>>(emptyList()); private set
    var notice by mutableStateOf<String?>(null)
    var error by mutableStateOf<String?>(null)
    var busy by mutableStateOf<String?>(null)
    /** The pairing (bind) code. */
    var bindCode by mutableStateOf<String?>(null); private set
    var bindBusy by mutableStateOf(false); private set

    var selected by mutableStateOf<String?>(null); private set
    var pending by mutableStateOf<PendingCmd?>(null); internal set

    val lockActions = lockActions(api)
    val units = units(api)
    var tempUnit by units::tempUnit
    private val dbg = dbg()
    /**
     * Runs a control command on the selected device: marks it busy, clears
     * error and notice, records the pending command and launches the request.
     * Returns null when no device is selected.
     */
    private fun control(
        s: String,
        done: Str? = null,
        want: Any? = null,
        matches: ((DeviceState) -> Boolean)? = null,
        block: suspend (FrostflareApi, String) -> CmdAccepted,
    ): Job? {
        val sn = selected ?: return null
        busy = s
        error = null
        notice = null
        // A new command replaces the previous confirmation loop. That loop would otherwise keep
        // re-fetching for a command that is no longer pending.
        confirmJob?.cancel()
        val cmd = PendingCmd(sn, s, want, matches)
        pending = cmd
        return scope.launch {
            try {
                block(api, sn)
                // With a matcher, the command stays pending until the device echoes it or the
                // retries run out. Without one, it is released as soon as the request returns.
                if (matches != null) confirmFast(sn, cmd) else release(cmd)
            } catch (e: Exception) {
                release(cmd)
                error = e.message
            }
            // Clears busy only if no later command with a different key has taken it over
            // meanwhile.
            if (busy == s) busy = null
        }
    }

    /** Drops the pending command and any pending display/countdown of its device. */
    private fun release(p: PendingCmd) {
        // Identity checks keep an older command from clearing a newer one's pending state.
        if (pending === p) pending = null
        if (displayPending?.first == p.sn) displayPending = null
        if (pendingCountdown?.sn == p.sn) pendingCountdown = null
    }

    /** Notice text for a refusal code. */
    private fun refusal(err: String?): Str = when (err) {
        "malformed" -> S.refusedMalformed
        "blocked" -> S.refusedBlocked
        "busy" -> S.refusedBusy
        "range" -> S.refusedRange
        else -> S.refusedUnknown
    }

    /** Re-fetches devices once a second, at most 8 times, until the device's
     *  state matches the pending command; then clears it if still pending. */
    private fun confirmFast(sn: String, p: PendingCmd) {
        confirmJob?.cancel()
        confirmJob = scope.launch {
            var i = 0
            // Stops early once another command replaces this one. The loop lasts at most about 8
            // s.
            while (i < 8 && pending === p) {
                delay(1000)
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

    private var confirmJob: Job? = null
    private var displayJob: Job? = null

    /** Foreground poll: refreshes the device list every 3 s while signed in. */
    suspend fun pollWhileVisible() {
        while (true) {
            delay(3000)
            // Signing out ends the loop. The first refresh comes 3 s after the call, not at once.
            if (token == null) return
            runCatching { fetchDevices() }
        }
    }

    private fun reportError(t: Throwable) = reportErrorOps(api, scope, { dbg }, { error = it }, { busy = it }, { notice = it })(t)

    suspend fun fetchDevices() = fetchDevicesOps(api, scope, { dbg }, { selected }, { devices = it }, { error = it })()

    /** Number of devices linked to the account, or null on failure. */
    suspend fun linkedCount(): Int? {
        val r = api.linkedCount()
        // Null also when device_count is absent or not an integer.
        return if (r.ok) (r.js("device_count")?.asIntOrNull()) else null
    }

    var feedbackBusy by mutableStateOf(false); private set
    var feedbackSent by mutableStateOf(false); private set
    fun submitFeedback(text: String) = submitFeedbackOps(
        api, scope, { feedbackBusy }, { feedbackBusy = it }, { feedbackSent = it }, text)()

    // ── Actions ────────────────────────────────────────────────────
    fun setPower(on: Boolean) = control("power",
        want = on, matches = { it.on == on }) { a, sn -> a.setPower(sn, on) }

    /**
     * Confirmation compares the Double exactly, so the device must echo the same value.
     */
    fun setTarget(c: Double) = control("target",
        want = c, matches = { it.targetC == c }) { a, sn -> a.setTarget(sn, c) }

    fun setMode(m: PowerMode) = control("mode",
        want = m, matches = { PowerMode.of(it.mode) == m }) { a, sn -> a.setMode(sn, m) }

    fun setDir(d: DirMode) = control("dir",
        want = d, matches = { DirMode.of(it.dir) == d }) { a, sn -> a.setDir(sn, d) }

    fun setDewGuard(on: Boolean) = control("dew_guard",
        want = on, matches = { it.dewGuard == on }) { a, sn -> a.setDewGuard(sn, on) }

    fun setClockSound(on: Boolean) = control("clock_sound",
        want = on, matches = { it.clockSound == on }) { a, sn -> a.setClockSound(sn, on) }

    fun setCupComp(on: Boolean, pct: Int) = control("cup_comp",
        want = CupComp(on, pct),
        matches = { it.cupComp == on && it.cupPct == pct }) { a, sn -> a.setCupComp(sn, on, pct) }

    fun setAutoOff(min: Int) = control("auto_off",
        want = min, matches = { it.autoOff == min }) { a, sn -> a.setAutoOff(sn, min) }

    fun setFanCaps(c: FanCaps) = control("fan_cap",
        want = c, matches = { it.fanCaps == c }) { a, sn -> a.setFanCaps(sn, c) }

    fun setBrightness(pct: Int) = control("brightness",
        want = pct, matches = { it.bright == pct }) { a, sn -> a.setBrightness(sn, pct) }

    /** Display settings just pushed for a device, shown in place of the
     *  device's own until released or 15 s have passed. */
    var displayPending by mutableStateOf<Pair<String, DisplaySettings>?>(null); private set

    fun displayShown(d: Device): DisplaySettings? {
        // Pending settings for another device are never shown here.
        val dp = displayPending?.takeIf { it.first == d.sn }?.second
        return dp ?: d.state?.display
    }

    /** Pushes display settings to the selected device. */
    fun setDisplay(ds: DisplaySettings) {
        val sn = selected ?: return
        val mine = sn to ds
        displayPending = mine
        displayJob?.cancel()
        // The identity check stops an older timer from clearing settings pushed later.
        displayJob = scope.launch { delay(15000); if (displayPending === mine) displayPending = null }
        control("display", want = ds, matches = { it.display == ds }, block = { a, s -> a.setDisplay(s, ds) })
    }

    // ── Per-device programmes ──────────────────────────────────────
    var schedules by mutableStateOf<Map<String, Schedule>>(emptyMap()); internal set
    val schedule: Schedule get() {
        val base = schedules[selected] ?: Schedule()
        // The device's own countdown, if it reports one.
        val remain = device?.state?.countdown
        // A countdown pushed for this device less than 15 s ago wins while it
        // differs from the device's.
        val p = pendingCountdown?.takeIf { it.sn == selected && nowMs() - it.atMs < 15000 }
        // The pushed value is used only while it differs from the device's. Example:
        // Countdown(true, 30) pushed 5 s ago while the device still reports another value shows
        // the pushed one. Once the device reports the same value, or after 15 s, the device's
        // value is used.
        val priorAdopted = p?.c?.takeIf { remain != it }
        val echo = when {
            priorAdopted != null -> priorAdopted
            // With no countdown from the device, the locally stored one is shown.
            remain == null -> base.countdown
            else -> remain
        }
        return base.copy(countdown = echo)
    }
    /** A just-submitted countdown with its device and submit time. */
    private var pendingCountdown by mutableStateOf<PendingCountdown?>(null); private set
    private data class PendingCountdown(val sn: String, val c: Countdown, val atMs: Long)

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
            a, s -> a.pushSchedule(s, next.alarms, next.countdown)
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
        control("schedule", want = target, matches = { it.countdown == target }) {
            a, s -> a.setCountdown(s, target)
        }
    }

    fun addAlarm(a: Alarm = Alarm.fresh()) {
        // At most 8 alarms; further adds are silently ignored.
        if (schedule.alarms.size >= 8) return
        pushSchedule(schedule.copy(alarms = schedule.alarms + a))
    }

    fun updateAlarm(index: Int, a: Alarm) {
        // An out-of-range index is ignored rather than thrown.
        if (index !in schedule.alarms.indices) return
        pushSchedule(schedule.copy(alarms = schedule.alarms.toMutableList().also { it[index] = a }))
    }
}
