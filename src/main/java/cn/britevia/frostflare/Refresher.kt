/*
 * Runs one suspend fetch at a time and exposes its progress as Compose state for the UI. run sets
 * Running, executes the block, keeps the busy state for at least MIN_BUSY_MS, then writes Done or
 * Failed with a timestamp. abandon and each new run bump a token, so a stale run leaves status
 * alone.
 */
package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

/**
 * 屏幕数据拉取的小引擎：
 *
 * · 同一时刻只允许一个 run，运行中再调用直接返回 false。
 * · 令牌：abandon 或新的 run 之后，旧协程完事时不再改写状态。
 * · 失败变成可见的 Failed 状态，而不是一次性的提示。
 */
class Refresher(private val describe: (Throwable) -> String) {
    var status by mutableStateOf<RefreshStatus>(RefreshStatus.Idle)

    /** 最近一次成功拉取的时间（毫秒），0 表示还没有过 */
    var fetchedAtMs by mutableStateOf(0L)

    /** 本次拉取是否由下拉触发 */
    var byPull by mutableStateOf(false)
        private set

    /**
     * Each run captures this value; a mismatch at the end means abandon or a later run took over.
     */
    private var token = 0

    val running: Boolean get() = status is RefreshStatus.Running

    suspend fun run(pull: Boolean, block: suspend () -> Unit): Boolean {
        if (running) return false
        val mine = ++token
        byPull = pull
        status = RefreshStatus.Running
        val start = nowMs()
        val outcome = try {
            Result.success(block())
        } catch (e: CancellationException) {
            // 被取消：令牌未变时回到 Idle，再把取消继续抛出
            if (token == mine) status = RefreshStatus.Idle
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // 忙碌状态至少保持 MIN_BUSY_MS，即使后台已返回
        val remain = MIN_BUSY_MS - (nowMs() - start)
        if (remain > 0) delay(remain)
        if (token != mine) return outcome.isSuccess // 令牌已变，状态不归这次 run 决定
        if (outcome.isSuccess) fetchedAtMs = nowMs()
        val error = outcome.exceptionOrNull()
        status = if (error == null) RefreshStatus.Done(nowMs()) else RefreshStatus.Failed(describe(error), nowMs())
        return outcome.isSuccess
    }

    /** 让进行中的协程完成后不再改写状态。令牌只自增，不必 cancel Job。 */

    fun abandon() {
        token++
        if (running) status = RefreshStatus.Idle
    }

    /** 外部成功取得数据时登记时间；失败状态让位于 Idle */
    fun succeeded() {
        fetchedAtMs = nowMs()
        if (status is RefreshStatus.Failed) status = RefreshStatus.Idle
    }
}

private const val MIN_BUSY_MS = 400L
