package cn.britevia.frostflare

/**
 * A way to send bytes to an endpoint on the device, and get bytes back.
 */
interface ProvTransport {
    /** A single request/response round trip on [endpoint]. */
    suspend fun request(endpoint: String, data: ByteArray): ByteArray
}
