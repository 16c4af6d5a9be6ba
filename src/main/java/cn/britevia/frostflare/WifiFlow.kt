/*
 * Runs Wi-Fi provisioning for one device over BLE and keeps the device's saved network list in
 * Compose state for the UI. open stores the serial and resets state. find then scans for the
 * device's advertised name, opens a link and loads the first list. add, remove, connect and
 * refresh run through work, which does nothing until a link exists; add and connect then poll the
 * list until the join settles. close cancels a running find, then sends done on the old link in
 * the background and closes it.
 */
package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/** 凭 SN 经 BLE 找到设备并建立 Wi-Fi 配网链路, 管理设备端保存的网络列表. */
class WifiFlow(
    private val scope: CoroutineScope,
    private val ble: BleCentral,
    private val phone: PhoneWifi = phoneWifi(),
) {
    /**
     * Null means no usable connection: work returns at once, and fail chooses FAILED instead of
     * READY.
     */
    private var link: WifiLink? = null
    // The running find, cancelled by close() so a find that ends after leaving opens no link.
    private var finding: Job? = null
    var step by mutableStateOf(WifiStep.IDLE)
    var state by mutableStateOf(WifiState())
    val nets = PhoneWifiScan(scope, phone)
    var error by mutableStateOf<String?>(null)
    var notice by mutableStateOf<String?>(null)
    /** BLE 权限请求未获准时置 true. */
    var permissionBlocked by mutableStateOf(false)
    private var sn = ""

    /** 进入配网: 关掉旧链路并重置状态. */
    fun open(serial: String) {
        // Closing first sends done on any old link and cancels a running find before the serial
        // changes.
        close()
        sn = serial
        error = null
        notice = null
        permissionBlocked = false
        step = WifiStep.PREPARE
    }

    /** 按广播名找到设备 → 建立链路 → 拿首份网络列表. */
    fun find() = scope.launch {
        // A link left from an earlier find is closed without sending done.
        link?.close(); link = null
        error = null
        notice = null
        permissionBlocked = false
        val s = sn
        try {
            if (!ble.requestPermissions()) {
                error = S.get(S.blePermission)
                permissionBlocked = true
                step = WifiStep.FAILED
                return@launch
            }
            step = WifiStep.FINDING
            val target = WifiProto.advertisedName(s)
            // The 12-second budget goes to findNearby; a miss throws with "not_nearby", which fail
            // maps by message to the not-nearby text.
            val dev = findNearby(target, 12_000) ?: throw ProvError("not_nearby")
            step = WifiStep.CONNECTING
            val l = ble.wifiLink(dev, "")
            // Left while connecting: the new link is closed, not kept.
            if (!isActive) { l.close(); return@launch }
            link = l
            refreshList()
            step = WifiStep.READY
        } catch (e: CancellationException) {
            // Cancelled by close(): the page is gone, so nothing is reported.
            throw e
        } catch (e: Throwable) {
            fail(e)
        }
    }.also { finding = it }

    /** 在 totalMs 内按每轮最多 3 秒连续扫描, 返回广播名匹配的设备. */
    private suspend fun findNearby(name: String, totalMs: Long): BleDevice? {
        var remaining = totalMs
        while (remaining > 0) {
            // Scans run in slices of at most 3 seconds: 12000 gives four 3000 ms scans, 7000 gives
            // 3000, 3000, then 1000.
            val take = minOf(3_000L, remaining)
            ble.scan(take).firstOrNull { it.name == name }?.let { return it }
            remaining -= take
        }
        return null
    }

    /** 向设备请求网络列表并更新 state. */
    private suspend fun refreshList() {
        // Callers must have set link; work checks this before running its block.
        val l = link!!
        val r = l.request(WifiProto.list())
        state = WifiProto.parseList(r)
    }

    /** 把网络发给设备保存, 提示是否挤掉了旧网络, 再等待加入结果. */
    fun add(ssid: String, pass: String) = work {
        val l = link!!
        val r = l.request(WifiProto.add(ssid.trim(), pass))
        // An empty result means no saved network was pushed out to make room.
        val evicted = WifiProto.evicted(r)
        val saved = if (evicted.isEmpty()) S.get(S.wifiSaved)
        else S.get(S.wifiReplaced).replace("%s", evicted)
        notice = saved
        watchJoin(ssid.trim())
        // A join seen at once must not hide which network made room.
        if (evicted.isNotEmpty() && notice != saved) notice = saved + "\n" + notice
    }

    fun remove(ssid: String) = work {
        val l = link!!
        WifiProto.check(l.request(WifiProto.remove(ssid)))
        refreshList()
    }

    fun connect(ssid: String) = work {
        val l = link!!
        WifiProto.check(l.request(WifiProto.connect(ssid)))
        watchJoin(ssid)
    }

    /** 最多轮询 12 次 (间隔 2 秒) 看设备是否连上 ssid; 第 5 轮起若已连在别的网络上则报错. */
    private suspend fun watchJoin(ssid: String) {
        // Rounds i = 0 to 11 each refresh, then wait 2 seconds. The wrong-network error fires only
        // from i = 5, after about 10 seconds of waiting. A device that stays disconnected reaches
        // the final check after about 24 seconds.
        repeat(12) { i ->
            refreshList()
            if (state.state == "connected" && state.current == ssid) {
                notice = S.get(S.wifiJoined).replace("%s", ssid)
                return
            }
            if (state.state == "connected" && i >= 5) {
                error = S.get(S.wifiJoinFailedBack)
                    .replace("%1", ssid).replace("%2", state.current)
                return
            }
            delay(2_000)
        }
        // One last read after the final wait decides failure.
        refreshList()
        if (state.state != "connected" || state.current != ssid) {
            error = S.get(S.wifiJoinFailed).replace("%s", ssid)
        }
    }

    /** 手动重新拉取设备当前名单. */
    fun refresh() = work { refreshList() }

    /**
     * Every device action goes through here: WORKING while the block runs, READY after it, and any
     * throw goes to fail.
     */
    private fun work(block: suspend () -> Unit) = scope.launch {
        if (link == null) return@launch
        error = null
        step = WifiStep.WORKING
        try {
            block()
            step = WifiStep.READY
        } catch (e: Throwable) {
            fail(e)
        }
    }

    private fun fail(e: Throwable) {
        // A null message yields the lost-link text alone; a message "timeout" yields that text
        // plus " (timeout)".
        error = when (e.message) {
            "not_nearby" -> S.get(S.wifiNotNearby)
            "bad_ssid" -> S.get(S.wifiBadSsid)
            else -> S.get(S.wifiLost) +
                (if (e.message == null) "" else " (${e.message})")
        }
        // 没链路时回到 FAILED, 否则留在 READY.
        step = if (link == null) WifiStep.FAILED else WifiStep.READY
    }

    /** 离页: 后台发送 done 请求 (3 秒超时, 失败忽略) 后关闭链路. */
    fun close() {
        val l = link
        // Clearing link before the background send makes work calls started after close return at
        // once.
        link = null
        finding?.cancel()
        finding = null
        step = WifiStep.IDLE
        nets.clear()
        if (l != null) scope.launch {
            try {
                // done gets at most 3 seconds; the link is closed whether it succeeds, times out
                // or throws.
                withTimeout(3_000) { l.request(WifiProto.done()) }
            } catch (_: Throwable) {
                // best-effort — 默默丢掉
            }
            l.close()
        }
    }
}
