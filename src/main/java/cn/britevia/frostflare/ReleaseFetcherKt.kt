@file:JvmName("ReleaseFetcherKt")

package cn.britevia.frostflare

import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.sync.Mutex

/**
 * One process-wide lock, shared by every ReleaseFetcher instance.
 */
internal val downloadGate = Mutex()

internal fun sha256Of(f: File): String {
    val d = MessageDigest.getInstance("SHA-256")
    f.inputStream().use { ins ->
        val buf = ByteArray(64 * 1024)
        while (true) {
            val n = ins.read(buf);
            if (n <= 0) break; d.update(buf, 0, n)
        }
    }
    // Gives 64 lowercase hex characters; callers compare ignoring case.
    return d.digest().joinToString("") { "%02x".format(it) }
}
