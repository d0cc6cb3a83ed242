// Stand-in for kotlinx.serialization's DeserializationStrategy, which the project's
// kotlinx/serialization/encoding files name. The library itself is not on the class path: it
// holds those three interfaces too, and would define them twice.
package kotlinx.serialization

/**
 * Unlike the library's DeserializationStrategy, this interface has no descriptor property.
 */
interface DeserializationStrategy<T> {
    fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): T
}
