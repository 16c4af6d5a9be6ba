package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppState {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    var clocks by mutableStateOf<Map<String, List<Clock>>>(emptyMap())
        internal set
    var clocksReadFailed by mutableStateOf<Set<String>>(emptySet())
        private set
    /** Save a device's alarm clocks (replaces the list wholesale), same pending+confirm pattern. */
    fun setClocks(next: List<Clock>): Job? {
        // More than 8 clocks is refused: no command is sent and null is returned.
        if (next.size > 8) return null
        return control("clocks", S.clocksSaved, next) { api, sn ->
            api.setClocks(sn, next)
            confirmClocks(sn, next)
        }
    }

    /** Re-reads the device's clocks once a second, at most 8 times, until they equal [want];
     *  then clears the pending clocks command for that device. */
    suspend fun confirmClocks(sn: String, want: List<Clock>) {
        repeat(8) {
            delay(1000)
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
        if (list.size >= 8) return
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

    fun syncClock(): Job = control("clock", S.clockSyncSent) { api, sn -> api.syncClock(sn) }

    fun removeAlarm(index: Int) {
        if (index !in schedule.alarms.indices) return
        pushSchedule(schedule.copy(alarms = schedule.alarms.filterIndexed { i, _ -> i != index }))
    }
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

}
