/*
 * Downloads a release package over HTTP into a per-directory cache and hands back the local path
 * of the verified file. cachedPath reuses a finished file only when its size and hash still match;
 * download serializes every caller behind one shared mutex, clears other cached files, then loops
 * requesting bytes with a Range offset until the part file reaches the expected size. Range
 * mismatches restart from zero once, and the final hash check and rename turn the part file into
 * the cached file that later cachedPath calls find.
 */
package cn.britevia.frostflare

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// 这里只拉字节。按 versionCode 建独立 frostflare-<code>.<ext> 文件，
// 缺字节时从 .part 尾续传，sha256 校验通过后改名为正式文件。
class ReleaseFetcher(
    private val platform: String,
    private val ext: String,
    private val base: String = Endpoints.FF,
    private val dir: () -> File,
) {
    private fun dirMade() = dir().apply { mkdirs() }
    private fun outFile(r: Release) = File(dirMade(), "frostflare-${r.versionCode}.$ext")
    private fun partFile(r: Release) = File(dirMade(), "frostflare-${r.versionCode}.$ext.part")

    // This exact versionCode already verified; a torn file cannot pass sha.
    suspend fun cachedPath(release: Release): String? = withContext(Dispatchers.IO) {
        val out = outFile(release)
        if (!out.isFile) return@withContext null
        // A size mismatch rejects the file before any hashing; a blank sha256 or non-positive size
        // skips that particular check.
        if ((release.size > 0L && out.length() != release.size) ||
            (release.sha256.isNotBlank() &&
                !sha256Of(out).equals(release.sha256, ignoreCase = true))
        ) {
            out.delete()
            return@withContext null
        }
        out.absolutePath
    }

    // Serialize byte downloads so that two callers never write the same .part.
    suspend fun download(token: String, release: Release, onProgress: (Float) -> Unit): String =
        withContext(Dispatchers.IO) { downloadGate.withLock {
        cachedPath(release)?.let { onProgress(1f); return@withLock it }

        // The final check after the loop needs a hash, so a release without one is refused before
        // any bytes are fetched.
        if (release.sha256.isBlank()) throw ApiError(0, "update_unverifiable")
        val out = outFile(release)
        val part = partFile(release)
        // Deletes every other file in the directory, including files for other versionCodes,
        // leaving only this release's finished and part files.
        dirMade().listFiles()?.forEach {
            if (it != out && it != part) it.delete()
        }
        // A part file longer than the known size cannot be a prefix of it, so it is dropped and
        // fetching starts at offset 0.
        if (release.size > 0L && part.length() > release.size) part.delete()

        var attempts = 0
        // With an unknown size this runs once, since the break after the request ends it.
        while (release.size <= 0L || part.length() < release.size) {
            attempts++
            currentCoroutineContext().ensureActive()
            var restart = false
            val off = if (part.isFile) part.length() else 0L
            val conn = (URL(ServerHost.route("$base/app/update/apk?platform=$platform"))
                .openConnection() as HttpURLConnection).apply {
                connectTimeout = 20_000
                readTimeout = 60_000
                useCaches = false
                setRequestProperty("Authorization", "Bearer $token")
                if (off > 0L) setRequestProperty("Range", "bytes=$off-")
            }
            // On cancellation this disconnects, so a blocked read returns instead of waiting out
            // readTimeout: onCancelling runs it as the job is cancelled, not once it completes.
            @OptIn(InternalCoroutinesApi::class)
            val cancelDisconnect = currentCoroutineContext().job.invokeOnCompletion(onCancelling = true) {
                conn.disconnect()
            }
            try {
                val code = conn.responseCode
                // 416 on a resumed request means the server rejected the offset, so the part is
                // discarded and the request retried.
                if (code == 416 && off > 0L) restart = true
                else if (code !in 200..299) throw ApiError(code, "download_failed")
                else {
                    val appending =
                        if (code == 206 && off > 0L) {
                            val start =
                                conn.getHeaderField("Content-Range")
                                    ?.substringAfter("bytes ")
                                    ?.substringBefore('-')
                                    ?.trim()
                                    ?.toLongOrNull()
                            // Appends only if the server resumed exactly at the offset: with off
                            // 1000, "bytes 1000-4999/5000" parses to 1000 and appends; a missing
                            // or different start forces a restart.
                            if (start != off) {
                                restart = true
                                false
                            } else true
                        } else false
                    if (!restart) {
                        val total =
                            if (release.size > 0L) release.size
                            else conn.contentLengthLong + if (appending) off else 0L
                        var done = if (appending) off else 0L
                        conn.inputStream.use { input ->
                            FileOutputStream(part, appending).use { output ->
                                val buf = ByteArray(64 * 1024)
                                while (true) {
                                    currentCoroutineContext().ensureActive()
                                    val n = input.read(buf)
                                    if (n <= 0) break
                                    output.write(buf, 0, n)
                                    done += n
                                    if (total > 0L) onProgress((done.toFloat() / total).coerceIn(0f, 1f))
                                }
                                // Forces written bytes to disk so the length checked next and the
                                // hash read later see them.
                                output.fd.sync()
                            }
                        }
                    }
                }
            } finally {
                cancelDisconnect.dispose()
                conn.disconnect()
            }
            if (restart) {
                part.delete()
                // A restart is allowed once; a second restart fails the download.
                if (attempts >= 2) throw ApiError(0, "download_failed")
                continue
            }
            if (release.size <= 0L) break
            // A known size not yet reached after a full response is treated as a truncated
            // transfer rather than requested again.
            if (part.length() < release.size) {
                throw ApiError(0, "download_incomplete")
            }
        }

        if (!sha256Of(part).equals(release.sha256, ignoreCase = true)) {
            part.delete()
            throw ApiError(0, "checksum_mismatch")
        }
        // Clears any earlier finished file so the rename has nothing in its way.
        out.delete()
        if (!part.renameTo(out)) throw ApiError(0, "download_failed")
        onProgress(1f)
        out.absolutePath
        } }
}

/**
 * Top-level, so the lock is shared by every ReleaseFetcher instance, not per object.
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
    // Produces 64 lowercase hex characters; callers compare case-insensitively.
    return d.digest().joinToString("") { "%02x".format(it) }
}
