package cn.britevia.frostflare

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// AES 的 CTR（计数器）流加密。CTR 是流加密，故加密与解密是同一次 keystream 运算。
// Cipher 在构造时创建一次，多次 crypt() 调用沿同一条 keystream 连续推进。
class CtrStream(key: ByteArray, iv: ByteArray) {
    /**
     * ENCRYPT_MODE serves both directions because CTR only XORs the keystream.
     */
    private val cipher: Cipher = Cipher.getInstance("AES/CTR/NoPadding").apply {
        init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
    }

    /**
     * 对输入做 CTR（加密==解密），从上次调用结束处的 keystream 位置继续。
     */
    fun crypt(data: ByteArray): ByteArray {
        // update can return null when it yields no output; an empty array keeps the result
        // non-null.
        return cipher.update(data) ?: ByteArray(0)
    }
}
