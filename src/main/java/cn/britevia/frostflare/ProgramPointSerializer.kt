/*
 * Converts ProgramPoint to and from a bare JSON array, and works only with the Json format because
 * the encoder and decoder are cast to their JSON variants.
 */
package cn.britevia.frostflare

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/** Encodes a [ProgramPoint] as a two-element JSON array `[min, c]`. */
object ProgramPointSerializer : KSerializer<ProgramPoint> {
    /**
     * The descriptor is a list of doubles to match the array shape, even though the first element
     * carries an integer.
     */
    override val descriptor: SerialDescriptor = listSerialDescriptor(Double.serializer().descriptor)

    override fun serialize(encoder: Encoder, value: ProgramPoint) {
        encoder as JsonEncoder
        encoder.encodeJsonElement(value.toJson())
    }

    override fun deserialize(decoder: Decoder): ProgramPoint {
        decoder as JsonDecoder
        // Index 0 is read as a double and truncated, so 12.7 becomes min 12; an array with fewer
        // than two elements fails.
        val array = decoder.decodeJsonElement().jsonArray
        return ProgramPoint(
            array[0].jsonPrimitive.double.toInt(),
            array[1].jsonPrimitive.double,
        )
    }
}
