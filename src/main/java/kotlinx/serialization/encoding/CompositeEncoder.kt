/*
 * Writes the elements of one structure after Encoder.beginStructure or beginCollection has
 * returned this encoder. Each element call names the structure's descriptor and the element's
 * index. Primitives go through the typed calls, and nested values go through
 * encodeSerializableElement or its nullable form. endStructure closes the structure, so an element
 * call is only meaningful between that begin and the matching endStructure.
 */
package kotlinx.serialization.encoding

import kotlinx.serialization.SerializationStrategy

interface CompositeEncoder {
    /**
     * Defaults to true, so every element is written unless an implementation overrides this check.
     */
    fun shouldEncodeElementDefault(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int): Boolean = true
    fun encodeByteElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, value: Byte)
    fun encodeCharElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, value: Char)
    fun encodeDoubleElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, value: Double)
    fun encodeFloatElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, value: Float)
    fun encodeIntElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, value: Int)
    fun encodeLongElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, value: Long)
    fun encodeShortElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, value: Short)
    fun encodeBooleanElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, value: Boolean)
    fun encodeStringElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, value: String)
    /**
     * Returns an Encoder for the element's inline value; the caller writes that value through it
     * instead of through a typed element call here.
     */
    fun encodeInlineElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int): Encoder
    /**
     * The serializer writes the value's own primitive or structure through whatever encoder the
     * implementation hands it; T may itself be nullable here.
     */
    fun <T : Any?> encodeSerializableElement(descriptor: kotlinx.serialization.descriptors.SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T)
    /**
     * Unlike encodeSerializableElement, the value here may be null even though T itself is non-null.
     */
    fun <T : Any> encodeNullableSerializableElement(
        descriptor: kotlinx.serialization.descriptors.SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T?
    )

    /**
     * Takes the same descriptor as the element calls above.
     */
    fun endStructure(descriptor: kotlinx.serialization.descriptors.SerialDescriptor)
}
