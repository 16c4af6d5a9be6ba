/*
 * Turns a launcher-based permission request into a suspending call. request stores a one-shot
 * callback, stamps the time and launches. deliver, fed the launcher results, clears the slot and
 * resumes the caller with whether every permission was granted; install must run first.
 */
package cn.britevia.frostflare

import androidx.activity.result.ActivityResultLauncher
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 权限请求 launcher 与协程之间的单槽位桥。
 */
object PermissionBridge {
    private var waiting: ((Boolean) -> Unit)? = null
    private var launcher: ActivityResultLauncher<Array<String>>? = null

    fun install(l: ActivityResultLauncher<Array<String>>) { launcher = l }

    fun deliver(results: Map<String, Boolean>) {
        // 结果在 400ms 内就回来，视为系统没有真正弹出界面
        lastRequestShowedUi = System.currentTimeMillis() - askedAt > 400
        val cb = waiting
        waiting = null
        // An empty results map counts as granted, because all() on no values is true.
        cb?.invoke(results.values.all { it })
    }

    var lastRequestShowedUi = true; private set
    private var askedAt = 0L

    /** 未 install 时直接返回 false。 */
    suspend fun request(perms: Array<String>): Boolean {
        val l = launcher ?: return false
        return suspendCoroutine { cont ->
            waiting = { cont.resume(it) }
            askedAt = System.currentTimeMillis()
            l.launch(perms)
        }
    }
}
