package cn.britevia.frostflare

/**
 * Platform HTTP seam: JSON and multipart requests, and binary responses
 * (downloads) through [bytes].
 */
interface Transport {
    suspend fun json(
        method: String,
        url: String,
        headers: Map<String, String>,
        body: String?,
    ): HttpResponse

    /**
     * Binary responses such as downloads. The body is raw bytes rather than text.
     */
    suspend fun bytes(
        method: String,
        url: String,
        headers: Map<String, String>,
        body: ByteArray?,
    ): BytesResponse

    /**
     * Uploads one file under the given form field name and filename.
     */
    suspend fun multipart(
        url: String,
        headers: Map<String, String>,
        field: String,
        filename: String,
        bytes: ByteArray,
    ): HttpResponse
}
