/*
 * Writes one value at a time: a serializer receives this encoder through encodeSerializableValue
 * and calls the primitive writes, encodeEnum or encodeInline for its value. For elements it calls
 * beginStructure or beginCollection to obtain a CompositeEncoder. encodeNullableSerializableValue
 * decides how a null is written, and serializersModule is the module exposed to the serializers
 * this encoder runs.
 */
package kotlinx.serialization.encoding

import kotlinx.serialization.SerializationStrategy

interface Encoder {
    fun encodeNull()
    fun encodeBoolean(value: Boolean)
    fun encodeByte(value: Byte)
    fun encodeShort(value: Short)
    fun encodeInt(value: Int)
    fun encodeLong(value: Long)
    fun encodeFloat(value: Float)
    fun encodeDouble(value: Double)
    fun encodeChar(value: Char)
    fun encodeString(value: String)
    fun encodeEnum(enumDescriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int)
    fun encodeInline(descriptor: kotlinx.serialization.descriptors.SerialDescriptor): Encoder
    /**
     * A no-op by default, so a format that needs no marker before non-null values writes nothing
     * here.
     */
    fun encodeNotNullMark() {}

    fun <T : Any?> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        serializer.serialize(this, value)
    }

    /**
     * When the descriptor is nullable, the value, null or not, goes straight to the serializer.
     * Otherwise null becomes encodeNull(), and a non-null value is preceded by encodeNotNullMark().
     */
    fun <T : Any> encodeNullableSerializableValue(serializer: SerializationStrategy<T>, value: T?) {
        // Example: for a nullable descriptor and a null value, the serializer itself writes the
        // null, and neither encodeNull nor encodeNotNullMark is called.
        if (serializer.descriptor.isNullable) {
            @Suppress("UNCHECKED_CAST")
            encodeSerializableValue(serializer as SerializationStrategy<T?>, value)
            return
        }
        if (value == null) {
            encodeNull()
        } else {
            encodeNotNullMark()
            encodeSerializableValue(serializer, value)
        }
    }

    fun beginStructure(descriptor: kotlinx.serialization.descriptors.SerialDescriptor): CompositeEncoder

    /**
     * By default the size is ignored and this is the same as beginStructure.
     */
    fun beginCollection(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, collectionSize: Int): CompositeEncoder =
        beginStructure(descriptor)

    val serializersModule: kotlinx.serialization.modules.SerializersModule
}
