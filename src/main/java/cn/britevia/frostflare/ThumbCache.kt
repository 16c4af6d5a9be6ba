package cn.britevia.frostflare

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.util.concurrent.CancellationException

/**
 * Bounded, ETag-aware thumbnail cache with an injectable clock and fetch.
 * `get` is sync; `load` serves fresh-within-maxAge entries from memory with
 * no IO, revalidates stale entries by passing their etag to [fetch]
 * (not-modified → keep the value and extend freshness), fetches once on miss,
 * and retires gone files so no further requests are made for them.
 * Concurrency is bounded to [parallel]; failures leave [get] absent (caller's
 * "empty" fallback); LRU eviction beyond [capacity].
 */
class ThumbCache<T>(
    private val fetch: suspend (id: String, etag: String?, authed: Boolean) -> ThumbFetch,
    private val decode: (ByteArray) -> T?,
    private val capacity: Int = 150,
    parallel: Int = 4,
    private val now: () -> Long = ::nowMs,
) {
    /**
     * Freshness fields are mutable so a not-modified reply can extend an entry in place, without
     * replacing its value.
     */
    private class Meta(val etag: String?, var fetchedAtMs: Long, var maxAgeS: Long)

    private val images = mutableStateMapOf<String, T>()
    /**
     * Insertion order doubles as LRU order: the first key is the least recently used, and capacity
     * is counted here.
     */
    private val meta = LinkedHashMap<String, Meta>()
    /**
     * Stops concurrent loads of one id from fetching twice; a duplicate call returns at once
     * instead of waiting.
     */
    private val inFlight = HashSet<String>()
    private val gate = Semaphore(parallel)

    /** Files reported gone stay gone until [clear] — no further requests for them. */
    val gone: SnapshotStateMap<String, Boolean> = mutableStateMapOf<String, Boolean>()

    val size: Int get() = images.size
    operator fun get(id: String): T? = images[id]
    fun isGone(id: String): Boolean = gone[id] == true

    /** Insert a decoded value directly, honoring capacity + LRU. */
    fun put(id: String, value: T, etag: String? = null, maxAgeS: Long = 86400) {
        images[id] = value
        // Removing first moves the id to the most-recent end, because overwriting a key keeps its
        // old position.
        meta.remove(id)
        meta[id] = Meta(etag, now(), maxAgeS)
        evict()
    }

    suspend fun load(id: String, authed: Boolean = false) {
        val entry = meta[id]
        if (entry != null && images[id] != null) {
            meta.remove(id); meta[id] = entry // touch: move to the most-recent end for LRU
            // With maxAgeS 86400, an entry stays fresh for 86,400,000 ms after fetchedAtMs.
            if (now() - entry.fetchedAtMs < entry.maxAgeS * 1000) return
        }
        if (isGone(id) || !inFlight.add(id)) return
        try {
            gate.withPermit {
                // Sends the etag only while the value is still held; otherwise a full fetch is
                // needed.
                val cond = if (images[id] != null && entry != null) entry.etag else null
                when (val r = fetch(id, cond, authed)) {
                    is ThumbFetch.NotModified -> if (entry != null) {
                        entry.fetchedAtMs = now(); entry.maxAgeS = r.maxAgeS
                    }
                    ThumbFetch.Gone -> {
                        images.remove(id); meta.remove(id); gone[id] = true
                    }
                    is ThumbFetch.Fresh -> decode(r.bytes)?.let { put(id, it, r.etag, r.maxAgeS) }
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so the catch-all below doesn't swallow coroutine cancellation.
            throw e
        } catch (e: Throwable) {
            // failure → caller's "empty" fallback; retry on next appearance
        } finally {
            // Always released, even on failure, so a later load can retry.
            inFlight.remove(id)
        }
    }

    private fun evict() {
        // Drops the oldest entries until only capacity remain, for example 151 down to 150.
        while (meta.size > capacity) images.remove(meta.keys.first().also { meta.remove(it) })
    }

    fun clear() { images.clear(); meta.clear(); gone.clear() }
}
