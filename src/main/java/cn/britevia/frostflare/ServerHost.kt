package cn.britevia.frostflare

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

object ServerHost {
    /** Default server first, then the backup. Order == preference. */
    val HOSTS = listOf("api.service.example", "api.southwind.example")
    private const val PORT = 443
    /** Resolved race winner; HOSTS[0] until the first race finishes. */
    var host: String = HOSTS[0]; private set

    /**
     * Under the SupervisorJob a failed race stays inside its Deferred and leaves the scope
     * running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val lock = Mutex()
    private var picked: Deferred<String>? = null

    /**
     * Rewrite a request URL to whichever server accepts a connection first.
     * The race runs once per process and is shared by all callers. Paths the
     * backup does not serve (see [alternateServes]) stay on the default host.
     * URLs outside [HOSTS] are returned unchanged. With [SERVER_SETTING] set, every URL on
     * [HOSTS] goes to that server instead and no race is run.
     */
    suspend fun route(url: String): String {
        if (hostIndex(url) < 0) return url
        server()?.let { return it + url.substringAfter("://").dropWhile { c -> c != '/' && c != '?' && c != '#' } }
        // Only the first caller creates the race; the lock keeps concurrent callers from starting
        // a second one, and all later calls await the cached result.
        val pending = lock.withLock {
            picked ?: scope.async {
                val i = race(HOSTS, RACE_TIMEOUT_MS) { h: String -> tcpConnect(h, PORT, 5000) }
                val w = HOSTS[if (i < 0) 0 else i]   // all-timeout → keep default
                host = w
                w
            }.also { picked = it }
        }
        val win = pending.await()
        // A backup winner is used only for paths the backup serves; everything else keeps the
        // default host.
        val target = if (win == HOSTS[0] || alternateServes(url)) win else HOSTS[0]
        return rehost(url, target)
    }

    /** System property, else environment variable: `scheme://host:port` of the one server to use. */
    const val SERVER_SETTING = "FROSTFLARE_SERVER"

    /** The server [SERVER_SETTING] names, without a trailing slash; null when unset. */
    fun server(): String? =
        (System.getProperty(SERVER_SETTING) ?: System.getenv(SERVER_SETTING))?.trimEnd('/')?.ifBlank { null }

    /** Auth paths the backup serves. */
    private val ALT_AUTH = setOf(
        "/api/auth/login", "/api/auth/register", "/api/auth/send-code", "/api/auth/me",
    )
    /** /ff/ paths the backup does not serve; they stay on the default. */
    private val ALT_REFUSED = setOf(
        "/ff/activation/offer",
        "/ff/app/download", "/ff/app/update/apk",
        "/ff/fw/download",
    )
    /** Same as ALT_REFUSED, but for path prefixes rather than exact paths. */
    private val ALT_REFUSED_PREFIXES = listOf(
        "/ff/internal/", "/ff/admin/", "/ff/quant/",
    )

    /** Whether the backup host serves the path of this URL. */
    fun alternateServes(url: String): Boolean {
        // request path without host, port, query or fragment
        val rest = url.substringAfter("://", url)
        // The host ends at the first '/', '?' or '#'; an empty path becomes "/".
        val slash = rest.indexOfFirst { it == '/' || it == '?' || it == '#' }
            .let { if (it < 0) rest.length else it }
        val afterHost = rest.substring(slash)
        val qmark = afterHost.indexOfFirst { it == '?' || it == '#' }
            .let { if (it < 0) afterHost.length else it }
        val path = afterHost.substring(0, qmark).ifEmpty { "/" }
        if (path in ALT_AUTH) return true
        // outside /ff/, only the auth whitelist reaches the backup
        if (!path.startsWith("/ff/")) return false
        return path !in ALT_REFUSED && ALT_REFUSED_PREFIXES.none { path.startsWith(it) }
    }

    fun hostIndex(url: String): Int {
        // With no "://" the empty default makes this return -1, so scheme-less URLs are never
        // rehosted.
        val rest = url.substringAfter("://", "")
        if (rest.isEmpty()) return -1
        val hostPort = rest.takeWhile { it != ':' && it != '/' && it != '?' && it != '#' }
        return HOSTS.indexOf(hostPort)   // -1 if not one of HOSTS
    }

    fun rehost(url: String, to: String): String {
        val i = hostIndex(url); if (i < 0) return url
        val scheme = url.substringBefore("://")
        val rest = url.substringAfter("://")
        // replace only the host name; any :port and the path/query/fragment tail are kept
        val oldHost = rest.takeWhile { it != ':' && it != '/' && it != '?' && it != '#' }
        val tail = rest.substring(oldHost.length)
        return "$scheme://$to$tail"
    }

    /** Positive race: first host whose connect succeeds wins; the other
     *  attempts are cancelled. Returns the winning host index, or -1 when
     *  every attempt fails or the timeout fires. */
    suspend fun race(hosts: List<String>, timeoutMs: Long, connect: suspend (String) -> Unit): Int =
        coroutineScope {
            val winner = CompletableDeferred<Int>()
            val attempts = hosts.mapIndexed { i, h ->
                launch {
                    try { connect(h); winner.complete(i) } catch (e: CancellationException) {
                        throw e   // keep structured-concurrency cancellation semantics
                    } catch (e: Throwable) { /* lost the race — normal */ }
                }
            }
            // complete() on an already-completed deferred is ignored, so -1 lands only when every
            // attempt has ended without a winner.
            val allLost = launch { attempts.joinAll(); winner.complete(-1) }   // everyone failed → -1
            // A timeout yields null, which is also reported as -1.
            val r = withTimeoutOrNull(timeoutMs) { winner.await() } ?: -1
            // coroutineScope waits for all its children, so without these cancels the race would
            // return only after the slowest attempt.
            attempts.forEach { it.cancel() }   // cancel the remaining attempts
            allLost.cancel()
            r
        }

    private const val RACE_TIMEOUT_MS = 5_000L
}
