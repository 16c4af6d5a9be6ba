/*
 * Builds and parses protobuf-style byte messages for a device provisioning exchange: session
 * setup, either sec0 with an empty payload or sec1 as a two-step public key and verify exchange,
 * then Wi-Fi credential, apply and status commands. Each builder nests Proto.Writer messages under
 * numeric field tags. Each parser reads replies with Proto.bytesOf and Proto.varintOf. A missing
 * wrapper sub-message gives -1, UNKNOWN or an exception, depending on the parser. An absent status
 * field inside a present wrapper counts as 0.
 */
package cn.britevia.frostflare

/**
 * ESP-IDF provisioning protocol (protocomm + wifi_config + sec0/sec1) message builders and parsers.
 */
object Prov {
    // sec0 session init
    fun sec0SessionCmd(): ByteArray =
        Proto.Writer()
            .varint(2, 0)                                      // SessionData.sec_ver = 0
            .message(10, Proto.Writer().varint(1, 0).message(20, Proto.Writer())) // 空 Sec0Payload/SessionCmd
            .toByteArray()

    /** 返回 sec0 session status（0=成功，缺 status 字段按 0）；响应缺 session_resp0 字段返回 -1 */
    fun sec0Status(resp: ByteArray): Long {
        // Both field 10 and its inner field 21 must be present, or the result is -1, so a
        // malformed reply stays distinct from status 0.
        val s = Proto.bytesOf(resp, 10)?.let { Proto.bytesOf(it, 21) } ?: return -1L
        return Proto.varintOf(s, 1) ?: 0L
    }

    // sec1 session exchange
    class Resp0(val status: Long, val devicePubkey: ByteArray, val deviceRandom: ByteArray)

    /**
     * The client public key goes in field 1 of inner message 20, which sits under field 11 next to
     * sec_ver 1.
     */
    fun sec1Cmd0(clientPubkey: ByteArray): ByteArray =
        Proto.Writer()
            .varint(2, 1)                                      // sec_ver = 1
            .message(
                11,
                Proto.Writer().varint(1, 0).message(20, Proto.Writer().bytes(1, clientPubkey))
            )
            .toByteArray()

    /**
     * Throws IllegalStateException through error() when either level is missing. An absent status
     * becomes 0 and absent key or random bytes become empty arrays, so callers must check the
     * lengths themselves.
     */
    fun parseResp0(resp: ByteArray): Resp0 {
        val sec1 = Proto.bytesOf(resp, 11) ?: error("no sec1 payload in response0")
        val s = Proto.bytesOf(sec1, 21) ?: error("no SessionResp0 in response")
        return Resp0(
            Proto.varintOf(s, 1) ?: 0,
            Proto.bytesOf(s, 2) ?: byteArrayOf(),
            Proto.bytesOf(s, 3) ?: byteArrayOf(),
        )
    }

    class Resp1(val status: Long, val deviceVerify: ByteArray)

    /**
     * Second handshake step: the client verify bytes go in field 2 of message 22, with field 1
     * written as 2.
     */
    fun sec1Cmd1(clientVerify: ByteArray): ByteArray =
        Proto.Writer()
            .varint(2, 1)
            .message(
                11,
                Proto.Writer().varintAlways(1, 2).message(22, Proto.Writer().bytes(2, clientVerify))
            )
            .toByteArray()

    /**
     * Reads field 23, where parseResp0 reads 21. Like parseResp0, it throws rather than returning
     * -1 when a level is missing.
     */
    fun parseResp1(resp: ByteArray): Resp1 {
        val sec1 = Proto.bytesOf(resp, 11) ?: error("no sec1 payload in response1")
        val s = Proto.bytesOf(sec1, 23) ?: error("no SessionResp1 in response")
        return Resp1(Proto.varintOf(s, 1) ?: 0, Proto.bytesOf(s, 3) ?: byteArrayOf())
    }

    // wifi_config 命令
    fun setConfig(ssid: String, passphrase: String): ByteArray =
        Proto.Writer()
            .varintAlways(1, 2)                                 // msg = TypeCmdSetConfig
            .message(
                12,
                Proto.Writer()
                    .bytes(1, ssid.encodeToByteArray())
                    .bytes(2, passphrase.encodeToByteArray())
            )
            .toByteArray()

    /**
     * Apply command: type 4 with an empty message at field 14.
     */
    fun applyConfig(): ByteArray =
        Proto.Writer().varintAlways(1, 4).message(14, Proto.Writer()).toByteArray()

    /**
     * Status request: an empty message at field 10.
     */
    fun getStatus(): ByteArray =
        Proto.Writer().varint(1, 0).message(10, Proto.Writer()).toByteArray()

    /** 返回 set_config 响应的 status（缺 status 字段按 0）；响应缺字段返回 -1 */
    fun setConfigStatus(resp: ByteArray): Long {
        // The set_config reply is wrapped in field 13.
        val r = Proto.bytesOf(resp, 13) ?: return -1L
        return Proto.varintOf(r, 1) ?: 0L
    }

    /** 返回 apply_config 响应的 status（缺 status 字段按 0）；响应缺字段返回 -1 */
    fun applyConfigStatus(resp: ByteArray): Long {
        val r = Proto.bytesOf(resp, 15) ?: return -1L
        return Proto.varintOf(r, 1) ?: 0L
    }

    /**
     * Any other value, including null, gives null.
     */
    fun failReasonName(v: Long?): String? = when (v) {
        0L -> "auth_error"
        1L -> "network_not_found"
        else -> null
    }

    enum class StaState { CONNECTED, CONNECTING, DISCONNECTED, CONNECTION_FAILED, UNKNOWN }

    class WifiStatus(val state: StaState, val failReason: Long?, val ip: String?)

    fun parseStatus(resp: ByteArray): WifiStatus {
        /**
         * Without the field-11 wrapper, no state can be read, so UNKNOWN is returned.
         */
        val r = Proto.bytesOf(resp, 11) ?: return WifiStatus(StaState.UNKNOWN, null, null)
        /**
         * An absent state field counts as 0, so a wrapper without field 2 reads as CONNECTED. A
         * value of 7 maps to UNKNOWN.
         */
        val state = when (Proto.varintOf(r, 2) ?: 0L) {
            0L -> StaState.CONNECTED
            1L -> StaState.CONNECTING
            2L -> StaState.DISCONNECTED
            3L -> StaState.CONNECTION_FAILED
            else -> StaState.UNKNOWN
        }
        /**
         * Taken as-is whatever the state, and null when field 10 is absent.
         */
        val failReason = Proto.varintOf(r, 10)
        /**
         * The IP comes from field 1 of the nested message at field 11 and is decoded as UTF-8. It
         * is null if either level is missing.
         */
        val ip = Proto.bytesOf(r, 11)?.let { Proto.bytesOf(it, 1) }?.decodeToString()
        return WifiStatus(state, failReason, ip)
    }

    /** protocomm 状态码名称 */
    object Status {
        const val SUCCESS = 0L

        /**
         * Codes outside 0..7 are rendered generically; for example, 9 becomes "Status(9)".
         */
        fun name(v: Long): String = when (v) {
            0L -> "Success"
            1L -> "InvalidSecScheme"
            2L -> "InvalidProto"
            3L -> "TooManySessions"
            4L -> "InvalidArgument"
            5L -> "InternalError"
            6L -> "CryptoError"
            7L -> "InvalidSession"
            else -> "Status($v)"
        }
    }
}
