package cn.britevia.frostflare

import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * An established secure Wi-Fi-provisioning session.
 *
 * Set up Security 1 with [establish], then move data through [call] — everything
 * after the handshake is sent encrypted with a CTR stream.
 *
 * The handshake is a proof of possession: the device only ever sees a
 * Diffie-Hellman value, never the code itself.
 */
class ProvSession(private val transport: ProvTransport) {

    /**
     * This stays null until the handshake succeeds. While it is null, call sends payloads
     * unencrypted.
     */
    private var stream: CtrStream? = null

    /** Holds [call] to one at a time, as they share [stream]. */
    private val callLock = Mutex()

    /** Set up Security 1. Throws [ProvError] if the proof of possession fails. */
    suspend fun establish(pop: String?) {
        // A blank code is treated as no code at all.
        establishSec1(pop?.ifBlank { null })
    }

    private suspend fun establishSec1(pop: String?) {
        val (priv, pub) = Crypto.x25519Generate()

        val r0 = Prov.parseResp0(transport.request(Endpoint.SESSION, Prov.sec1Cmd0(pub)))
        if (r0.status != Prov.Status.SUCCESS) {
            throw ProvError("session refused: ${Prov.Status.name(r0.status)}")
        }
        if (r0.devicePubkey.size != 32) {
            throw ProvError("device public key was ${r0.devicePubkey.size} bytes")
        }
        if (r0.deviceRandom.isEmpty()) {
            throw ProvError("device sent no random")
        }

        var shared = Crypto.x25519Shared(priv, r0.devicePubkey)
        if (pop != null) {
            val key = Crypto.sha256(pop.encodeToByteArray())
            // Both arrays are 32 bytes (X25519 output and SHA-256 digest), so the XOR covers the
            // whole key. Without a code, the raw shared secret is the key.
            shared = ByteArray(32) { i -> (shared[i].toInt() xor key[i].toInt()).toByte() }
        }

        val crypto = CtrStream(shared, r0.deviceRandom)

        // Encrypt the device's public key and let the device check it.
        val proof = crypto.crypt(r0.devicePubkey)
        val r1 = Prov.parseResp1(transport.request(Endpoint.SESSION, Prov.sec1Cmd1(proof)))
        if (r1.status != Prov.Status.SUCCESS) {
            throw ProvError("proof of possession rejected (${Prov.Status.name(r1.status)})")
        }
        // The device must answer with our public key, encrypted with the same key.
        if (!crypto.crypt(r1.deviceVerify).contentEquals(pub)) {
            throw ProvError("proof of possession is wrong")
        }

        // This is set only after both checks pass, so a failed handshake leaves call unencrypted.
        stream = crypto
    }

    /** Send [payload] on [endpoint], using the encrypted channel when established. */
    suspend fun call(endpoint: String, payload: ByteArray): ByteArray {
        callLock.withLock {
            val s = stream ?: return transport.request(endpoint, payload)
            // One stream serves both directions, request first and then response, so each call
            // advances the shared counter; the lock keeps calls from running at the same time.
            val boxed = s.crypt(payload)
            return s.crypt(transport.request(endpoint, boxed))
        }
    }

    // -- convenience wrappers ---------------------------------------------

    /** Hand the home Wi-Fi network to the device: save it, then apply. */
    suspend fun sendCredentials(ssid: String, password: String) {
        val set = Prov.setConfigStatus(call(Endpoint.CONFIG, Prov.setConfig(ssid, password)))
        if (set != Prov.Status.SUCCESS) {
            throw ProvError("device refused the credentials (${Prov.Status.name(set)})")
        }
        val apply = Prov.applyConfigStatus(call(Endpoint.CONFIG, Prov.applyConfig()))
        if (apply != Prov.Status.SUCCESS) {
            throw ProvError("device refused to apply them (${Prov.Status.name(apply)})")
        }
    }

    /** Ask the device whether it has found the Wi-Fi network yet. */
    suspend fun wifiStatus(): Prov.WifiStatus =
        Prov.parseStatus(call(Endpoint.CONFIG, Prov.getStatus()))

    /**
     * Poll until the device is connected to the home network, or fail.
     *
     * @throws ProvError `wifi_bad_password` / `wifi_not_found` /`wifi_failed`
     */
    suspend fun awaitConnected(
        pollMs: Long,
        attempts: Int,
        sleep: suspend (Long) -> Unit,
    ): Prov.WifiStatus {
        var result = wifiStatus()
        // This polls up to attempts times after the first query. For example, attempts = 3 sends
        // at most 4 status requests with 3 sleeps. With attempts = 0, the first status is returned
        // unchecked.
        repeat(attempts) {
            when (result.state) {
                Prov.StaState.CONNECTED -> return result
                Prov.StaState.CONNECTION_FAILED -> throw ProvError(
                    when (Prov.failReasonName(result.failReason)) {
                        "auth_error" -> "wifi_bad_password"
                        "network_not_found" -> "wifi_not_found"
                        else -> "wifi_failed"
                    },
                )
                else -> { sleep(pollMs); result = wifiStatus() }
            }
        }
        // The last status is returned as it is, even CONNECTED or CONNECTION_FAILED, without
        // throwing.
        return result
    }

    /** Fetch the device's `ff-info` answer as text. */
    suspend fun info(): String =
        call(Endpoint.FF_INFO, "{}".encodeToByteArray()).decodeToString()

    /** Have the device bind itself to this account. Quotes and backslashes are dropped from the owner. */
    @Throws(IOException::class)
    suspend fun bind(sn: String, token: String, owner: String = ""): String {
        // The owner has these characters removed instead of escaped, so the device may get a
        // shorter value.
        val safeOwner = owner.filter { it != '"' && it != '\\' }
        // Escape the values so they cannot break out of their JSON strings.
        val safeSn = sn.replace("\\", "\\\\").replace("\"", "\\\"")
        val safeToken = token.replace("\\", "\\\\").replace("\"", "\\\"")
        val body = """{"sn":"$safeSn","token":"$safeToken","owner":"$safeOwner"}"""
        return call(Endpoint.FF_BIND, body.encodeToByteArray()).decodeToString()
    }

    /** Send a raw `ff-wifi` request and return the device's answer as text. */
    suspend fun wifi(request: String): String =
        call(Endpoint.FF_WIFI, request.encodeToByteArray()).decodeToString()
}
