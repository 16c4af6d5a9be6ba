package cn.britevia.frostflare

import java.io.ByteArrayOutputStream

/** The protobuf wire format [Prov] writes and reads: varint and length-delimited fields. */
object Proto {
    class Writer {
        private val out = ByteArrayOutputStream()

        private fun raw(v: Long) {
            var x = v
            while (x and 0x7FL.inv() != 0L) { out.write(((x and 0x7F) or 0x80).toInt()); x = x ushr 7 }
            out.write(x.toInt())
        }

        private fun tag(field: Int, wireType: Int) = raw((field.toLong() shl 3) or wireType.toLong())

        /** A varint field; 0 is the default and is left out. */
        fun varint(field: Int, v: Long): Writer = if (v == 0L) this else varintAlways(field, v)

        /** A varint field, written even when 0. */
        fun varintAlways(field: Int, v: Long): Writer = apply { tag(field, 0); raw(v) }

        fun bytes(field: Int, b: ByteArray): Writer = apply { tag(field, 2); raw(b.size.toLong()); out.write(b) }

        /** A nested message, written even when empty (its presence is what selects it). */
        fun message(field: Int, m: Writer): Writer = bytes(field, m.toByteArray())

        fun toByteArray(): ByteArray = out.toByteArray()
    }

    /** The last varint [field] of [msg]; null when absent. */
    fun varintOf(msg: ByteArray, field: Int): Long? = find(msg, field, 0) as Long?

    /** The bytes of the last length-delimited [field] of [msg] (empty when present but empty); null when absent. */
    fun bytesOf(msg: ByteArray, field: Int): ByteArray? = find(msg, field, 2) as ByteArray?

    /** Walks [msg], skipping other fields, up to its end or the first malformed field. */
    private fun find(msg: ByteArray, field: Int, wireType: Int): Any? {
        var pos = 0
        var found: Any? = null
        fun varint(): Long? {
            var v = 0L
            var shift = 0
            while (pos < msg.size) {
                val c = msg[pos++].toInt()
                v = v or ((c and 0x7F).toLong() shl shift)
                if (c and 0x80 == 0) return v
                shift += 7
            }
            return null
        }
        while (pos < msg.size) {
            val key = varint() ?: break
            val value: Any = when ((key and 7).toInt()) {
                0 -> varint() ?: break
                1 -> { pos += 8; Unit }
                2 -> {
                    val n = varint() ?: break
                    if (n < 0 || n > msg.size - pos) break
                    msg.copyOfRange(pos, pos + n.toInt()).also { pos += n.toInt() }
                }
                5 -> { pos += 4; Unit }
                else -> break
            }
            if (pos > msg.size) break
            if ((key ushr 3).toInt() == field && (key and 7).toInt() == wireType) found = value
        }
        return found
    }
}
