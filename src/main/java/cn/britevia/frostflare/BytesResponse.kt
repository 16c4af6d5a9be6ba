package cn.britevia.frostflare

/** 字节通道返回的状态码、响应体与响应头。 */
class BytesResponse(val status: Int, val body: ByteArray, val headers: Map<String, String> = emptyMap())
