/*
 * Sends a JSON string, suspends for the response, and can be closed.
 */
package cn.britevia.frostflare

interface WifiLink {
    /** 发送 JSON，返回响应。 */
    suspend fun request(json: String): String
    fun close()
}
