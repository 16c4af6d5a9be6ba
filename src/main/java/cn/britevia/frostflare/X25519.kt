package cn.britevia.frostflare

// The curve arithmetic Crypto.kt calls, delegated to BouncyCastle's RFC 7748 X25519.
object X25519 {
    /** The 32-byte public key of the 32-byte private scalar [priv]. */
    fun publicKey(priv: ByteArray): ByteArray =
        ByteArray(32).also { org.bouncycastle.math.ec.rfc7748.X25519.generatePublicKey(priv, 0, it, 0) }

    /** The 32-byte shared secret of [priv] and the peer's public key [peer]. */
    fun scalarMult(priv: ByteArray, peer: ByteArray): ByteArray =
        ByteArray(32).also { org.bouncycastle.math.ec.rfc7748.X25519.scalarMult(priv, 0, peer, 0, it, 0) }
}
