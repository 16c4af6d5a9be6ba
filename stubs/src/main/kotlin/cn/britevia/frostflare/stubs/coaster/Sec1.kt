// Stands in for the coaster firmware's ESP-IDF protocomm: Security 1 without a proof of
// possession (X25519, AES-256-CTR, one keystream both ways) and the few protobuf messages it
// speaks, with a small hand-written protobuf encoder/decoder.
package cn.britevia.frostflare.stubs.coaster

import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.math.ec.rfc7748.X25519

/** Minimal protobuf: varint and length-delimited fields only. */
internal object Pb {
    class Writer {
        private val out = ByteArrayOutputStream()
        private fun raw(v: Long) {
            var x = v
            while (x and 0x7fL.inv() != 0L) { out.write(((x and 0x7f) or 0x80).toInt()); x = x ushr 7 }
            out.write(x.toInt())
        }
        fun varint(field: Int, v: Long) = apply { raw((field shl 3).toLong()); raw(v) }
        fun bytes(field: Int, b: ByteArray) = apply { raw((field shl 3 or 2).toLong()); raw(b.size.toLong()); out.write(b) }
        fun message(field: Int, w: Writer) = bytes(field, w.toByteArray())
        fun toByteArray(): ByteArray = out.toByteArray()
    }

    /** Field number to its last value: Long for varints, ByteArray for length-delimited. */
    fun read(b: ByteArray): Map<Int, Any> {
        val fields = HashMap<Int, Any>()
        var i = 0
        fun raw(): Long {
            var v = 0L; var shift = 0
            while (true) {
                val c = b[i++].toInt() and 0xff
                v = v or ((c and 0x7f).toLong() shl shift); shift += 7
                if (c < 0x80) return v
            }
        }
        while (i < b.size) {
            val key = raw().toInt()
            when (key and 7) {
                0 -> fields[key ushr 3] = raw()
                2 -> { val n = raw().toInt(); fields[key ushr 3] = b.copyOfRange(i, i + n); i += n }
                1 -> i += 8
                5 -> i += 4
                else -> error("bad wire type")
            }
        }
        return fields
    }

    fun msg(b: ByteArray?, field: Int): ByteArray? = b?.let { read(it)[field] as? ByteArray }
}

/** One connection's Security 1 session, device side. */
internal class Sec1 {
    private val priv = ByteArray(32).also { X25519.generatePrivateKey(SecureRandom(), it) }
    private val pub = ByteArray(32).also { X25519.generatePublicKey(priv, 0, it, 0) }
    private val random = ByteArray(16).also { SecureRandom().nextBytes(it) }
    private var clientPub: ByteArray? = null
    private var cipher: Cipher? = null
    /** Set once both verify data matched; later requests go through it. */
    var stream: Cipher? = null; private set

    /** Answers one `prov-session` request. */
    fun handle(request: ByteArray): ByteArray {
        val sec1 = Pb.msg(request, 11)
        val cmd0 = Pb.msg(sec1, 20)
        val cmd1 = Pb.msg(sec1, 22)
        val resp = Pb.Writer()
        if (cmd0 != null) {
            val client = Pb.read(cmd0)[1] as? ByteArray ?: ByteArray(0)
            stream = null
            val shared = ByteArray(32)
            val ok = client.size == 32 && X25519.calculateAgreement(priv, 0, client, 0, shared, 0)
            clientPub = client
            cipher = if (ok) Cipher.getInstance("AES/CTR/NoPadding").apply {
                init(Cipher.ENCRYPT_MODE, SecretKeySpec(shared, "AES"), IvParameterSpec(random))
            } else null
            resp.varint(1, 1).message(21, Pb.Writer().varint(1, if (ok) 0 else 4).bytes(2, pub).bytes(3, random))
        } else if (cmd1 != null && cipher != null) {
            val c = cipher!!
            val verify = Pb.read(cmd1)[2] as? ByteArray ?: ByteArray(0)
            // The client proves the key by sending our public key through the stream.
            if (!c.update(verify).contentEquals(pub)) {
                cipher = null
                resp.varint(1, 3).message(23, Pb.Writer().varint(1, 6))
            } else {
                resp.varint(1, 3).message(23, Pb.Writer().varint(1, 0).bytes(3, c.update(clientPub!!)))
                stream = c
            }
        } else {
            resp.varint(1, 3).message(23, Pb.Writer().varint(1, 7))
        }
        return Pb.Writer().varint(2, 1).message(11, resp).toByteArray()
    }
}
