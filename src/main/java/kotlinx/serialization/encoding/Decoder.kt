/*
 * Reads single values back in the order an Encoder wrote them; decodeSerializableValue hands this
 * decoder to the deserializer, which calls the primitive reads, or beginStructure for nested
 * elements.
 */
package kotlinx.serialization.encoding

interface Decoder {
    fun decodeBoolean(): Boolean
    fun decodeByte(): Byte
    fun decodeShort(): Short
    fun decodeChar(): Char
    fun decodeInt(): Int
    fun decodeLong(): Long
    fun decodeFloat(): Float
    fun decodeDouble(): Double
    fun decodeString(): String
    fun decodeInline(descriptor: kotlinx.serialization.descriptors.SerialDescriptor): Decoder
    fun decodeEnum(enumDescriptor: kotlinx.serialization.descriptors.SerialDescriptor): Int
    /**
     * Mirrors Encoder.encodeNotNullMark: true means a value follows, false that decodeNull is to
     * be read next.
     */
    fun decodeNotNullMark(): Boolean
    /**
     * The return type is Nothing?, so the only value this can yield is null.
     */
    fun decodeNull(): Nothing?

    fun <T> decodeSerializableValue(deserializer: kotlinx.serialization.DeserializationStrategy<T>): T =
        deserializer.deserialize(this)

    fun beginStructure(descriptor: kotlinx.serialization.descriptors.SerialDescriptor): CompositeDecoder
}
