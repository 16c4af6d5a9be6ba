/*
 * Hashes with SHA-256, draws random bytes from one shared SecureRandom, and builds X25519 key
 * pairs whose private handle is simply the 32 random bytes. x25519Shared casts the handle back to
 * ByteArray, so it needs the value x25519Generate returned.
 */
package cn.britevia.frostflare

import java.security.MessageDigest
import java.security.SecureRandom

// 密码学工具：SHA-256、X25519 密钥生成与协商、随机字节。
// 私钥为 32 字节随机标量（保存句柄即私钥本身）。
object Crypto {
    private val rng = SecureRandom()

    fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    // 生成 X25519 密钥对：返回 (私钥, 32 字节公钥)。
    fun x25519Generate(): Pair<Any, ByteArray> {
        val priv = randomBytes(32)
        return priv to X25519.publicKey(priv)
    }

    // ECDH 协商出 32 字节共享密钥：privateHandle=本端私钥（x25519Generate 返回的句柄），peerPublic=对端 32 字节公钥。
    fun x25519Shared(privateHandle: Any, peerPublic: ByteArray): ByteArray {
        require(peerPublic.size == 32) { "peer public key must be 32 bytes, was ${peerPublic.size}" }
        // A handle that is not a ByteArray fails here with ClassCastException.
        return X25519.scalarMult(privateHandle as ByteArray, peerPublic)
    }

    fun randomBytes(n: Int): ByteArray = ByteArray(n).also { rng.nextBytes(it) }
}
