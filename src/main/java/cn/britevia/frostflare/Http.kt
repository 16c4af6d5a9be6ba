package cn.britevia.frostflare

import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The network calls DefaultTransport and ServerHost make, on HttpURLConnection and sockets.
// Every status comes back with its body (the callers decide); no connection at all is
// ApiError(0, "network").

suspend fun httpJson(method: String, url: String, headers: Map<String, String>, body: String?): HttpResponse =
    httpBytes(method, url, headers, body?.encodeToByteArray()).let { HttpResponse(it.status, it.body.decodeToString()) }

/** One file under form field [field] as multipart/form-data. */
suspend fun httpMultipart(url: String, headers: Map<String, String>, field: String, filename: String, bytes: ByteArray): HttpResponse {
    val boundary = "ff-" + UUID.randomUUID()
    val head = "--$boundary\r\nContent-Disposition: form-data; name=\"$field\"; filename=\"$filename\"\r\n" +
        "Content-Type: application/octet-stream\r\n\r\n"
    val body = head.encodeToByteArray() + bytes + "\r\n--$boundary--\r\n".encodeToByteArray()
    val r = httpBytes("POST", url, headers + ("Content-Type" to "multipart/form-data; boundary=$boundary"), body)
    return HttpResponse(r.status, r.body.decodeToString())
}

/** Status, body and response headers (names in lower case) of one request. */
suspend fun httpBytes(method: String, url: String, headers: Map<String, String>, body: ByteArray?): BytesResponse =
    withContext(Dispatchers.IO) {
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = 15_000
                conn.readTimeout = 30_000
                headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                if (body != null) {
                    conn.doOutput = true
                    conn.outputStream.use { it.write(body) }
                }
                val status = conn.responseCode
                // An error status reads errorStream; a status without a body reads as empty.
                val stream = conn.errorStream ?: runCatching { conn.inputStream }.getOrNull()
                val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
                val hdrs = conn.headerFields.filterKeys { it != null }
                    .map { (k, v) -> k.lowercase() to v.joinToString(", ") }.toMap()
                BytesResponse(status, bytes, hdrs)
            } finally {
                conn.disconnect()
            }
        } catch (e: IOException) {
            throw ApiError(0, "network")
        }
    }

/** Opens and closes a TCP connection to [host]:[port]; throws when none can be made in [timeoutMs]. */
suspend fun tcpConnect(host: String, port: Int, timeoutMs: Int) {
    Socket().use { s ->
        coroutineScope {
            // Closing the socket is what ends a blocked connect when the caller is cancelled.
            val closer = launch { try { awaitCancellation() } finally { s.close() } }
            withContext(Dispatchers.IO) { s.connect(InetSocketAddress(host, port), timeoutMs) }
            closer.cancel()
        }
    }
}
