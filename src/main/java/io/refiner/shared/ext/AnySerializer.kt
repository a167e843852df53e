/*
 * Lets a field typed Any go through kotlinx JSON by reading it as a raw JsonElement tree and
 * writing it via toJsonElement.
 */
package io.refiner.shared.ext

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

object AnySerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Any")

    /**
     * Needs a JSON decoder, since the cast throws otherwise; the result is a JsonElement, not the
     * original type.
     */
    override fun deserialize(decoder: Decoder): Any =
        (decoder as JsonDecoder).decodeJsonElement()

    /**
     * Values of unsupported types are written as JSON null.
     */
    override fun serialize(encoder: Encoder, value: Any) {
        (encoder as JsonEncoder).encodeJsonElement(value.toJsonElement())
    }
}
