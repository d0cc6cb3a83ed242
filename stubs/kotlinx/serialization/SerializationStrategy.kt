// Stand-in for kotlinx.serialization's SerializationStrategy, which the project's
// kotlinx/serialization/encoding files name. The library itself is not on the class path: it
// holds those three interfaces too, and would define them twice.
package kotlinx.serialization

interface SerializationStrategy<T> {
    val descriptor: kotlinx.serialization.descriptors.SerialDescriptor

    fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: T)
}
