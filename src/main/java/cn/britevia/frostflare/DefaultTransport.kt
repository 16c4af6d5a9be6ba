/*
 * Implements Transport by passing each URL through ServerHost.route and handing it, with the other
 * arguments unchanged, to httpJson, httpMultipart or httpBytes, so routing applies to all three
 * request kinds.
 */
package cn.britevia.frostflare

// 默认传输实现：走真实网络。
object DefaultTransport : Transport {
    // 各入口先经 ServerHost.route 改写 URL，再交网络请求。
    override suspend fun json(method: String, url: String, headers: Map<String, String>, body: String?): HttpResponse =
        httpJson(method, ServerHost.route(url), headers, body)
    override suspend fun multipart(url: String, headers: Map<String, String>, field: String, filename: String, bytes: ByteArray): HttpResponse =
        httpMultipart(ServerHost.route(url), headers, field, filename, bytes)
    override suspend fun bytes(method: String, url: String, headers: Map<String, String>, body: ByteArray?): BytesResponse =
        httpBytes(method, ServerHost.route(url), headers, body)
}
